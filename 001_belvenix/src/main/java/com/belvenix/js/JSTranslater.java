package com.belvenix.js;

import java.io.Writer;

/**
 * Translates Java objects to JavaScript source.
 */
public class JSTranslater {

    // SKELETON
    public JSTranslater() {
    }

    // SKELETON
    public static JSTranslater get() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static JSTranslater instance() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void toJS(Object obj, Writer out) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String toJS(Object obj) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void toJSVariable(Object obj, String varName, Writer out) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
