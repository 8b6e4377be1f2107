package com.belvenix.sql;

import com.belvenix.datasource.DataSource;

/**
 * A DataSource over a SQL table.
 */
public class SQLDataSource {

    // SKELETON
    public static DataSource fromTable(Object config, String tableName, String schema, String ID, String serverType, String dbName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
