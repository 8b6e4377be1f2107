package com.belvenix.datasource;

/**
 * Root of the DataSource line: DataSource and the definition helpers ValueMap and
 * UserTypeFieldMap extend it, so every DataSource the manager hands out is a BasicDataSource.
 */
public class BasicDataSource {

    public BasicDataSource() {
    }
}
