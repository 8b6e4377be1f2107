/*
 * Keeps server settings as a map of string keys and loads the shared global instance lazily from a
 * properties file on the class path. Typed reads such as getInt and getPath sit on top of the
 * getters inherited from DataTypeMap. A write goes through persistProperties, which first rewrites
 * the file on disk and only then updates the in-memory global map, so a failed write leaves memory
 * unchanged. rewrite joins continued lines into logical entries and uses Properties itself both to
 * find each entry's key and to escape new entries. The shared state is the static global, built
 * once under the class lock.
 */
package com.belvenix.base;

import com.belvenix.collections.DataTypeMap;
import com.belvenix.log.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The server configuration: a Map of dotted keys ("mail.system.mail.smtp.host") to values. The
 * global instance is read once from the properties file ConfigLoader.server on the class path;
 * persistProperty, persistProperties and deleteProperty rewrite that file in place (comments and
 * other lines are kept) and update the global instance.
 */
public class Config extends DataTypeMap {

    private static Logger log = new Logger(Config.class.getName());
    private static Config global;

    public Config(Map map) {
        super(map);
    }

    /**
     * Synchronized so only one thread builds global. global is assigned before the file is read,
     * so a missing or unreadable file still leaves an empty Config that later calls reuse without
     * trying the load again.
     */
    public static synchronized Config getGlobal() {
        if (global != null) return global;
        global = new Config(new HashMap());
        URL url = findFile(ConfigLoader.server);
        if (url == null) {
            log.warn(ConfigLoader.server + " not found on the class path; starting with an empty configuration");
            return global;
        }
        try {
            InputStream in = url.openStream();
            try {
                Properties props = new Properties();
                props.load(in);
                // Properties holds every value as a String, which is why the typed getters below
                // parse strings as well as objects.
                global.putAll(props);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            log.error("Can't read " + url, e);
        }
        return global;
    }

    /**
     * A Number stored with put is returned as it is, and a missing or blank value gives the
     * default; "  42 " gives 42, but a non-numeric string throws NumberFormatException instead of
     * falling back.
     */
    public int getInt(String key, int defaultValue) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value == null || value.toString().trim().length() == 0) return defaultValue;
        return Integer.parseInt(value.toString().trim());
    }

    public List getList(String key, List defaultValue) {
        // The inherited getList returns null only when the key is absent, so the default is used
        // only for an unset key, not for an empty list.
        List value = getList(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The value as a file system path: a leading "$key" is replaced by that key's path (e.g.
     * "$webRoot/templates"), a leading "~" by the user's home directory; backslashes become
     * slashes and a trailing slash is dropped, so callers append "/name". Null if the key is unset.
     */
    public String getPath(String key) {
        String path = getString(key);
        if (path == null) return null;
        path = path.trim().replace('\\', '/');
        // With webRoot=/srv/app, "$webRoot/templates" gives ref "webRoot" and base "/srv/app", so
        // the result is "/srv/app/templates".
        if (path.startsWith("$")) {
            int end = path.indexOf('/');
            String ref = end < 0 ? path.substring(1) : path.substring(1, end);
            // A key that refers to itself is not expanded. If the referenced key is unset, the
            // path is kept with its leading "$".
            String base = ref.equals(key) ? null : getPath(ref);
            if (base != null) path = base + (end < 0 ? "" : path.substring(end));
        } else if (path.equals("~") || path.startsWith("~/")) {
            path = System.getProperty("user.home").replace('\\', '/') + path.substring(1);
        }
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        return path;
    }

    // getSubtree("mail") holds every "mail.x.y" entry as "x.y"
    public Config getSubtree(String prefix) {
        // The dot is part of the prefix, so "mailer.host" does not match the prefix "mail".
        String start = prefix + ".";
        Config subtree = new Config(new HashMap());
        for (Iterator i = entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            String key = String.valueOf(entry.getKey());
            if (key.startsWith(start)) subtree.put(key.substring(start.length()), entry.getValue());
        }
        return subtree;
    }

    public void setIfNull(String key, Object value) {
        if (get(key) == null) put(key, value);
    }

    // Writes key=value into the file named by server (see ConfigLoader) and the global config.
    public static void persistProperty(String key, String value, Object server) throws Exception {
        Map props = new HashMap();
        props.put(key, value);
        persistProperties(props, server);
    }

    // A null value removes its key.
    public static void persistProperties(Map props, Object server) throws Exception {
        // The file is written first; if rewrite throws, the global map is never touched.
        rewrite(String.valueOf(server), props);
        Config config = getGlobal();
        for (Iterator i = props.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            if (entry.getValue() == null) config.remove(entry.getKey());
            else config.put(entry.getKey(), entry.getValue().toString());
        }
    }

    public static void deleteProperty(String key) throws Exception {
        Map props = new HashMap();
        props.put(key, null);
        // Deletion always targets the default server file named in ConfigLoader.
        persistProperties(props, ConfigLoader.server);
    }

    public static Properties buildProperties(Map map) {
        Properties props = new Properties();
        for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            // Entries with a null key or value are skipped, because Properties accepts neither.
            if (entry.getKey() != null && entry.getValue() != null) {
                props.setProperty(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        return props;
    }

    private static URL findFile(String name) {
        // The context class loader is tried first, so the web application's copy of the file is
        // found before the framework's.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        URL url = loader == null ? null : loader.getResource(name);
        if (url == null) url = Config.class.getClassLoader().getResource(name);
        return url;
    }

    /**
     * Rewrites the properties file line by line: an entry whose key is in props is replaced by
     * the new value (or dropped for null), every other line is kept; new keys are appended.
     */
    private static void rewrite(String name, Map props) throws Exception {
        URL url = findFile(name);
        // Only a plain file URL can be rewritten; a resource inside a jar, or no resource at all,
        // throws.
        if (url == null || !"file".equals(url.getProtocol())) {
            throw new Exception("Can't write " + name + ": it is not a file on the class path (" + url + ")");
        }
        File file = new File(url.toURI());
        List lines = new ArrayList();
        // ISO-8859-1 is the encoding that Properties.load(InputStream) and Properties.store use.
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
        try {
            String line;
            StringBuffer logical = null;
            while ((line = in.readLine()) != null) {
                if (logical == null) logical = new StringBuffer(line);
                else logical.append('\n').append(line);
                // A non-comment line that ends in a continuation is joined to the next with '\n'.
                // For example, "a=1,\" followed by "  2" becomes one logical entry. Comment lines
                // never continue.
                if (!isComment(logical.toString()) && endsInContinuation(line)) continue;
                lines.add(logical.toString());
                logical = null;
            }
            // A file that ends in the middle of a continuation still keeps its last partial entry.
            if (logical != null) lines.add(logical.toString());
        } finally {
            in.close();
        }

        StringBuffer out = new StringBuffer();
        Set written = new HashSet();
        for (Iterator i = lines.iterator(); i.hasNext(); ) {
            String logical = (String) i.next();
            // keyOf parses the entry with Properties, so escaped keys and every separator form
            // match the keys exactly as they were loaded.
            String key = isComment(logical) ? null : keyOf(logical);
            if (key != null && props.containsKey(key)) {
                // written makes a key that appears several times in the file come out once, at its
                // first position, and later copies are dropped. A null value drops every copy.
                if (props.get(key) != null && written.add(key)) out.append(entry(key, props.get(key)));
                continue;
            }
            out.append(logical).append('\n');
        }
        // Keys not found in the file are appended at the end, in the iteration order of props.
        for (Iterator i = props.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            if (e.getValue() != null && !written.contains(e.getKey())) out.append(entry((String) e.getKey(), e.getValue()));
        }

        OutputStream os = new FileOutputStream(file);
        try {
            os.write(out.toString().getBytes("ISO-8859-1"));
        } finally {
            os.close();
        }
    }

    private static boolean isComment(String logical) {
        String s = logical.trim();
        return s.length() == 0 || s.startsWith("#") || s.startsWith("!");
    }

    private static boolean endsInContinuation(String line) {
        int n = 0;
        // Trailing backslashes are counted: an odd count means the last one escapes the line
        // break, while "x\\" ends in an escaped backslash and does not continue.
        for (int i = line.length() - 1; i >= 0 && line.charAt(i) == '\\'; i--) n++;
        return n % 2 == 1;
    }

    private static String keyOf(String logical) throws Exception {
        Properties p = new Properties();
        p.load(new ByteArrayInputStream(logical.getBytes("ISO-8859-1")));
        Iterator i = p.keySet().iterator();
        return i.hasNext() ? (String) i.next() : null;
    }

    // one "key=value" line, escaped as Properties.store escapes it
    private static String entry(String key, Object value) throws Exception {
        Properties p = new Properties();
        p.setProperty(key, value.toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // store writes a timestamp comment line first. The substring drops that line, and the
        // replaceAll strips the platform line ending so that each entry ends in a single '\n'.
        p.store(bytes, null);
        String stored = bytes.toString("ISO-8859-1");
        return stored.substring(stored.indexOf('\n') + 1).replaceAll("[\r\n]+$", "") + "\n";
    }
}
