package com.belvenix.js;

/**
 * Checks JavaScript source for syntax errors.
 */
public class JSSyntaxScanner {

    // SKELETON
    public JSSyntaxScanner() {
    }

    // SKELETON
    public void scanJS(String text, String fileName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
