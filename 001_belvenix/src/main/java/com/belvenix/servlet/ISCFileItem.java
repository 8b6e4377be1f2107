package com.belvenix.servlet;

import java.io.InputStream;
import java.util.List;

/**
 * An uploaded file.
 */
public class ISCFileItem {

    // SKELETON
    public void setFileName(String fileName) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void setShortFileName(String shortFileName) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public long getSize() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public InputStream getInputStream() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public List getErrors() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
