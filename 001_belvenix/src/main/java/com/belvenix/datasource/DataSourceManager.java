package com.belvenix.datasource;

/**
 * Hands out DataSources by name (null when there is no definition) and takes them back.
 */
public class DataSourceManager {

    // SKELETON
    public static DataSource getDataSource(String name) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static void free(DataSource ds) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static void freeDataSource(DataSource ds) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static void restartPoolManager() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
