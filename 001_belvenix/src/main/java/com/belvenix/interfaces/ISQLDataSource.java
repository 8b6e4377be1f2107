package com.belvenix.interfaces;

import com.belvenix.datasource.DSRequest;

import java.sql.Connection;

/**
 * A DataSource backed by a SQL database.
 */
public interface ISQLDataSource {

    // the connection of the request's transaction, or null when it has none
    Connection getTransactionalConnection(DSRequest request) throws Exception;

    Connection getConnection() throws Exception;

    void freeConnection(Connection connection) throws Exception;
}
