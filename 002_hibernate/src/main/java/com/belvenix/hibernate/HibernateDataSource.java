package com.belvenix.hibernate;

import com.belvenix.datasource.DataSource;

/**
 * DataSource over a Hibernate-mapped table.
 */
public class HibernateDataSource {

    // SKELETON
    public static DataSource fromTable(String tableName, String schema, String ID) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
