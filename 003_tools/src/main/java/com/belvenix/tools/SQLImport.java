package com.belvenix.tools;

import com.belvenix.datasource.DSField;
import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.datasource.DataSource;
import com.belvenix.log.Logger;
import com.belvenix.sql.SQLConnectionManager;
import com.belvenix.sql.SQLDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Imports DataSources into the database (schema, test data). A SQL DataSource's table is dropped
 * (dropTables) and created from its fields (createTables); the test data of a DataSource is the
 * file <ID>.data.xml beside its <ID>.ds.xml: a root element holding one element per record, with
 * the field values as attributes or child elements. Each record is added through the DataSource.
 */
public class SQLImport {

    private static Logger log = new Logger(SQLImport.class.getName());

    public static boolean schemaOnly;

    public static boolean dropTables;

    public static boolean createTables;

    /**
     * Drops and creates every table of the Hibernate mapping: the class path's hibernate.cfg.xml,
     * which HibernateDataSource reads too. Hibernate is called by reflection, as the tools do not
     * depend on it: the web application that uses it has it on its class path.
     */
    public static void recreateHibernateSchema() throws Exception {
        Class configurationClass = Class.forName("org.hibernate.cfg.AnnotationConfiguration");
        Object configuration = configurationClass.newInstance();
        configurationClass.getMethod("configure", new Class[0]).invoke(configuration, new Object[0]);
        Class exportClass = Class.forName("org.hibernate.tool.hbm2ddl.SchemaExport");
        Object export = exportClass.getConstructor(new Class[] {Class.forName("org.hibernate.cfg.Configuration")}).newInstance(new Object[] {configuration});
        // drop (a table not there yet fails, and that is no error), then create only
        exportClass.getMethod("drop", new Class[] {boolean.class, boolean.class}).invoke(export, new Object[] {Boolean.FALSE, Boolean.TRUE});
        exportClass.getMethod("execute", new Class[] {boolean.class, boolean.class, boolean.class, boolean.class})
            .invoke(export, new Object[] {Boolean.FALSE, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE});
        // SchemaExport collects the statements that failed instead of throwing
        List errors = (List)exportClass.getMethod("getExceptions", new Class[0]).invoke(export, new Object[0]);
        if (!errors.isEmpty()) throw new Exception("Recreating the Hibernate schema failed: " + errors);
    }

    /**
     * Imports one DataSource; false (logged) when there is no such DataSource or it is neither a
     * SQL nor a Hibernate one. A Hibernate DataSource's tables come from recreateHibernateSchema.
     */
    public static boolean processDataSource(String dsName) throws Exception {
        DataSource ds = DataSource.forName(dsName);
        if (ds == null) {
            log.warn("Can't import DataSource " + dsName + ": no definition found");
            return false;
        }
        if (!(ds instanceof SQLDataSource) && !"hibernate".equals(ds.getType())) {
            log.warn("Can't import DataSource " + dsName + ": serverType is " + ds.getType() + ", not sql or hibernate");
            return false;
        }
        if (ds instanceof SQLDataSource) {
            SQLDataSource sqlDS = (SQLDataSource)ds;
            Connection conn = sqlDS.getConnection();
            try {
                Statement s = conn.createStatement();
                try {
                    if (dropTables) {
                        try {
                            s.executeUpdate("DROP TABLE " + sqlDS.getTableName());
                        } catch (Exception e) {
                            log.info("Table " + sqlDS.getTableName() + " not dropped: " + e);
                        }
                    }
                    if (createTables) s.executeUpdate(createTableSQL(sqlDS));
                } finally {
                    s.close();
                }
            } finally {
                sqlDS.freeConnection(conn);
            }
        }
        if (!schemaOnly) loadTestData(ds);
        log.info("Imported DataSource " + dsName);
        return true;
    }

    static void loadTestData(DataSource ds) throws Exception {
        String definition = ds.getConfigFilename();
        File file = new File(definition.substring(0, definition.length() - ".ds.xml".length()) + ".data.xml");
        if (!file.isFile()) return;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
        List records = (List)ds.toRecords(root);
        for (Iterator i = records.iterator(); i.hasNext();) {
            DSRequest request = new DSRequest(ds.getID(), "add");
            request.setDataSource(ds);
            request.setValues(i.next());
            DSResponse response = ds.execute(request);
            if (response.getStatus() < 0) throw new Exception("Adding a test record of " + file + " failed: " + response.getData());
        }
        log.info("Loaded " + records.size() + " test records from " + file);
    }

    // CREATE TABLE with a column per field, typed for the database's database.type
    static String createTableSQL(SQLDataSource ds) throws Exception {
        String dbType = String.valueOf(SQLConnectionManager.getDBConfig(ds.getDBName()).get("database.type")).toLowerCase();
        boolean mysql = dbType.equals("mysql") || dbType.equals("mariadb");
        StringBuffer sql = new StringBuffer("CREATE TABLE ").append(ds.getTableName()).append(" (");
        for (Iterator i = ds.getFields().iterator(); i.hasNext();) {
            DSField field = (DSField)i.next();
            String type = field.getType();
            String column;
            if ("sequence".equals(type)) column = mysql ? "BIGINT AUTO_INCREMENT" : "BIGINT GENERATED BY DEFAULT AS IDENTITY";
            else if ("integer".equals(type) || "intEnum".equals(type)) column = "BIGINT";
            else if ("float".equals(type)) column = "DOUBLE PRECISION";
            else if ("boolean".equals(type)) column = "BOOLEAN";
            else if ("date".equals(type) || "time".equals(type)) column = type.toUpperCase();
            else if ("datetime".equals(type) || "creatorTimestamp".equals(type) || "modifierTimestamp".equals(type)) column = mysql ? "DATETIME" : "TIMESTAMP";
            else if (field.isBinary()) column = dbType.equals("postgresql") ? "BYTEA" : "BLOB";
            else column = "VARCHAR(" + (field.get("length") != null ? field.get("length") : "255") + ")";
            boolean required = Boolean.TRUE.equals(field.get("required")) || Boolean.TRUE.equals(field.get("primaryKey"));
            sql.append(field.getName()).append(' ').append(column).append(required ? " NOT NULL" : "").append(", ");
        }
        List keys = ds.primaryKeys();
        if (keys.isEmpty()) sql.setLength(sql.length() - 2);
        else sql.append("PRIMARY KEY (").append(keys.toString().replaceAll("[\\[\\]]", "")).append(')');
        return sql.append(')').toString();
    }

}
