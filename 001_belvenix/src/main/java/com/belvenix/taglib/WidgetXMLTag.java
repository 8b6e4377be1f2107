package com.belvenix.taglib;

import java.io.Writer;
import javax.servlet.jsp.PageContext;

/**
 * Parses a component XML file and writes it as JS, with its errors.
 */
public class WidgetXMLTag {

    // SKELETON
    public static void parseAndOutputErrors(String fileName, Writer out, PageContext pageContext) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
