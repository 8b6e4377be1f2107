package com.belvenix.datasource;

/**
 * One field of a DataSource definition.
 */
public class DSField {

    // SKELETON
    public Object get(String property) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public boolean isBinary() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getName() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getType() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getForeignKey() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
