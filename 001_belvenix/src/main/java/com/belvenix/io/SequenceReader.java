package com.belvenix.io;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Reads a sequence of text parts as one: the prefix, then the reader's text, then the suffix.
 */
public class SequenceReader extends Reader {

    private Reader[] parts;
    private int current;

    public SequenceReader(String prefix, Reader reader, String suffix) throws Exception {
        parts = new Reader[] { new StringReader(prefix), reader, new StringReader(suffix) };
    }

    public int read(char[] buf, int off, int len) throws IOException {
        if (len == 0) return 0;
        while (current < parts.length) {
            int n = parts[current].read(buf, off, len);
            if (n > 0) return n;
            current++;
        }
        return -1;
    }

    public void close() throws IOException {
        for (int i = 0; i < parts.length; i++) parts[i].close();
    }

}
