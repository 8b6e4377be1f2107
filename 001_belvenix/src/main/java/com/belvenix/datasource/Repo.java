package com.belvenix.datasource;

/**
 * A loaded repository entry.
 */
public class Repo {

    // SKELETON
    public Repo(Object source) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
