package com.belvenix.base;

import java.util.Map;

/**
 * Something that embeds a server script in a larger file, so that errors in the script can be
 * reported against the file's own name and line numbers.
 */
public interface IScriptSource {

    // the line in the source file on which the script starts (0 for the first line)
    int getScriptSourceOffset(Map context) throws Exception;

    String getScriptSourceName(Map context) throws Exception;
}
