package com.belvenix.io;

import java.io.Reader;

/**
 * Reads a sequence of text parts as one.
 */
public class SequenceReader {

    // SKELETON
    public SequenceReader(String prefix, Reader reader, String suffix) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
