package com.belvenix.sql;

import com.belvenix.base.Config;
import com.belvenix.pool.ISCPoolableObjectFactory;

/**
 * Makes JDBC connections for a database configured under sql.<dbName>.*.
 */
public class PoolableSQLConnectionFactory extends ISCPoolableObjectFactory {

    // SKELETON
    public PoolableSQLConnectionFactory(String dbName, Config dbConfig) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object makeObject() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
