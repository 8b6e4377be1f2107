package com.belvenix.taglib;

import java.io.Writer;

/**
 * Writes the framework DataSources as JS.
 */
public class LoadSystemSchemaTag {

    // SKELETON
    public static void loadFrameworkDataSources(Writer out) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
