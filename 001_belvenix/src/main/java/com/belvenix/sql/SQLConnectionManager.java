package com.belvenix.sql;

import java.sql.Connection;
import java.util.List;

/**
 * Connections to the databases configured under sql.<dbName>.*.
 */
public class SQLConnectionManager {

    // SKELETON
    public static void restartPoolManager() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static Connection getNewConnection(String dbName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static List getDefinedDatabaseNames() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
