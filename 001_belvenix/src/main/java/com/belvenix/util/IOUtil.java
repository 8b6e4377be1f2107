package com.belvenix.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

public class IOUtil {

    // Copies until the end of the reader; neither stream is closed.
    public static void copyCharacterStreams(Reader in, Writer out) throws IOException {
        char[] buf = new char[8192];
        int n;
        while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
        out.flush();
    }

    // Reads the stream as UTF-8 to its end and closes it.
    public static String inputStreamToString(InputStream in) throws IOException {
        try {
            StringWriter out = new StringWriter();
            copyCharacterStreams(new InputStreamReader(in, "UTF-8"), out);
            return out.toString();
        } finally {
            in.close();
        }
    }
}
