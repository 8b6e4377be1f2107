package com.belvenix.taglib;

import javax.servlet.jsp.PageContext;

/**
 * Writes a UI definition as JS.
 */
public class LoadUITag {

    // SKELETON
    public static void outputJS(String name, PageContext pageContext) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
