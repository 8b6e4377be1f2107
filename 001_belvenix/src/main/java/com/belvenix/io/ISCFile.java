package com.belvenix.io;

import java.io.InputStream;
import java.io.Reader;

/**
 * A file of the web application, read as text or bytes.
 */
public class ISCFile {

    // SKELETON
    public ISCFile(String path) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static String canonicalizePath(String path) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Reader getReader() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public InputStream getInputStream() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getAsString() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public boolean exists() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
