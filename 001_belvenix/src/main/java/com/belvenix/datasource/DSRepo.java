package com.belvenix.datasource;

/**
 * A repository of DataSource definitions kept in a DataSource.
 */
public class DSRepo {

    // SKELETON
    public DSRepo(DataSource ds) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object loadDS(String ID) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
