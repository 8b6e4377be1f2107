package com.belvenix.tools;

/**
 * Imports DataSources into the database (schema, test data).
 */
public class SQLImport {

    public static boolean schemaOnly; // SKELETON

    public static boolean dropTables; // SKELETON

    public static boolean createTables; // SKELETON

    // SKELETON
    public static void recreateHibernateSchema() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static boolean processDataSource(String dsName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
