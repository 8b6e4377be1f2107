package com.belvenix.store;

/**
 * Cache of objects built from config files.
 */
public class DataStructCache {

    // SKELETON
    public static String getInstanceFile(String type, String ID, String fileName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static void removeCachedObjectWithNoConfigFile(String fileName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
