package com.belvenix.io;

import com.belvenix.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A file of the web application, read as text or bytes.
 */
public class ISCFile {

    private File file;

    // A missing file is no error here: exists() tells, and reading it throws
    // FileNotFoundException.
    public ISCFile(String path) throws Exception {
        file = new File(canonicalizePath(path));
    }

    /**
     * Forward slashes only, repeated slashes merged, "." and ".." segments resolved, e.g.
     * "C:\dir\..\a.txt" gives "C:/a.txt" and "/web/isomorphic/../ui/x.xml" gives "/web/ui/x.xml".
     */
    public static String canonicalizePath(String path) throws Exception {
        String[] parts = path.replace('\\', '/').split("/");
        List kept = new ArrayList();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            if (part.equals(".") || (part.equals("") && i > 0)) continue;
            if (part.equals("..") && kept.size() > 0 && !"..".equals(kept.get(kept.size() - 1))
                    && !"".equals(kept.get(kept.size() - 1))) {
                kept.remove(kept.size() - 1);
                continue;
            }
            kept.add(part);
        }
        StringBuffer result = new StringBuffer();
        for (Iterator i = kept.iterator(); i.hasNext(); ) {
            result.append(i.next());
            if (i.hasNext()) result.append('/');
        }
        if (kept.size() == 1 && "".equals(kept.get(0))) return "/";
        return result.toString();
    }

    // UTF-8 text
    public Reader getReader() throws Exception {
        return new InputStreamReader(getInputStream(), "UTF-8");
    }

    public InputStream getInputStream() throws Exception {
        return new FileInputStream(file);
    }

    public String getAsString() throws Exception {
        return IOUtil.inputStreamToString(getInputStream());
    }

    public boolean exists() {
        return file.isFile();
    }

}
