package com.belvenix.store;

import com.belvenix.base.Config;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Cache of the config files found for instance IDs: the file of an instance of a type lives in
 * the folder named by the config key "project.<folder>", as "<ID>.<type in lower case>.xml",
 * e.g. ("shop", "apps", "App") is "$project.apps/shop.app.xml".
 */
public class DataStructCache {

    // "<folder>/<ID>" -> File found for it
    private static Map cache = new HashMap();

    // Path of the file, or null when the folder is not configured or holds no such file.
    public static synchronized String getInstanceFile(String ID, String folder, String type)
        throws Exception
    {
        String key = folder + "/" + ID;
        File file = (File)cache.get(key);
        if (file == null || !file.isFile()) {
            cache.remove(key);
            String dir = Config.getGlobal().getPath("project." + folder);
            if (dir == null) return null;
            file = new File(dir, ID + "." + type.toLowerCase() + ".xml");
            if (!file.isFile()) return null;
            cache.put(key, file);
        }
        return file.getPath();
    }

    // Drops the entries of ID whose config file is gone, so the next look-up searches again.
    public static synchronized void removeCachedObjectWithNoConfigFile(String ID) throws Exception {
        for (Iterator i = cache.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry)i.next();
            if (((String)entry.getKey()).endsWith("/" + ID) && !((File)entry.getValue()).isFile())
                i.remove();
        }
    }

}
