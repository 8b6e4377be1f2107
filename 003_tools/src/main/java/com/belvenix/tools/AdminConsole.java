/*
 * Administrative RPC operations for SQL databases and DataSources, built on the shared in-memory
 * `config` and the server config file. Saving settings or changing the default database persists
 * properties, mirrors them into `config`, then restarts both pool managers so new connections see
 * the change. Database checks all funnel through `testDBCore`, which opens a connection and
 * creates and drops a scratch table. Imports drive `SQLImport` through its static flags, which
 * must be set before each `processDataSource` call.
 */
package com.belvenix.tools;

import com.belvenix.base.Config;
import com.belvenix.base.ConfigLoader;
import com.belvenix.collections.DataTypeMap;
import com.belvenix.datasource.DataSource;
import com.belvenix.datasource.DataSourceManager;
import com.belvenix.pool.ISCPoolableObjectFactory;
import com.belvenix.rpc.RPCResponse;
import com.belvenix.sql.PoolableSQLConnectionFactory;
import com.belvenix.sql.SQLConnectionManager;
import com.belvenix.taglib.LoadSystemSchemaTag;
import com.belvenix.util.DataTools;

import java.io.CharArrayWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdminConsole extends com.belvenix.rpc.BuiltinRPC {

    /**
     * Scratch table DDL used by `testDBCore`: creating and then dropping it shows that the account
     * can both connect and change the schema.
     */
    private static String createTest = "CREATE TABLE isc_admin_test (foo varchar(1))";
    private static String dropTest = "DROP TABLE isc_admin_test";

    /**
     * Strips the map in place and returns the same map: entries with null values go, as do keys
     * not starting with `database`, `interface`, `driver` or `pool`. For example, `dbName` and
     * `foo` are removed but `driver.url` stays. Null input returns null.
     */
    public static Map sanitizeConfig(Map passedConfig) throws Exception {

        if (passedConfig == null) return null;
        
        // Iterating over a copy of the keys lets entries be removed from `passedConfig` without
        // disturbing the loop.
        List keys = new ArrayList(passedConfig.keySet());
        Iterator i = keys.iterator();

        while (i.hasNext()) {
            String key = (String) i.next();
            if (passedConfig.get(key) == null) {
                passedConfig.remove(key);
                continue;
            }

            if (!key.startsWith("database") &&
                !key.startsWith("interface") &&
                !key.startsWith("driver") &&
                !key.startsWith("pool")) {
                passedConfig.remove(key);
            }

        }
        return passedConfig;
    }

    public static void saveDBConfig(Map values) throws Exception {

        DataTypeMap form = new DataTypeMap(values);
        // Read before sanitizing, because `sanitizeConfig` removes the `dbName` key.
        String dbName = form.getString("dbName");

        sanitizeConfig(form);

        // if it's a JNDI database, force pool.enabled to false
        String interfaceType = (String) form.get("interface.type");
        if (interfaceType != null && interfaceType.equals("jndi")) form.put("pool.enabled", "false");

        Map newConfig = new HashMap();

        Iterator i = form.keySet().iterator();
        while (i.hasNext()) {
            String key = (String) i.next();
            // Each surviving key is namespaced under the database, e.g. dbName `main` with key
            // `driver.url` becomes `sql.main.driver.url`.
            newConfig.put(new StringBuffer("sql.").append(dbName).append('.').append(key).toString(), form.get(key));
        }

        // Written to the server config file first; the merge below keeps the running process
        // consistent without a reload.
        Config.persistProperties(newConfig, ConfigLoader.server);

        // apply the new settings to the in-memory config as well
        DataTools.mapMerge(newConfig, config);

        // if there were no properties for driver.url, we need to make sure they're gone
        String urlProperty = new StringBuffer("sql.").append(dbName).append(".driver.url").toString();
        // The merge only adds or overwrites keys, so a stale URL from an earlier save would
        // otherwise survive in both the file and memory.
        if (newConfig.get(urlProperty) == null) {
            try {
                Config.deleteProperty(urlProperty);
            } catch (Exception e) {
                // property may not exist
            }
            config.remove(urlProperty);
        }

        // Pools are restarted last, after both the file and memory hold the new settings, so fresh
        // connections are built from them.
        SQLConnectionManager.restartPoolManager();
        DataSourceManager.restartPoolManager();

    }

    /**
     * With a null `passedConfig` the database is tested using its already defined settings.
     * Otherwise the supplied settings are tried without being saved. Failures come back as a
     * failure-status response whose text combines the test's reason with the driver's exception,
     * rather than as a thrown exception.
     */
    public static RPCResponse testDB(String dbName, Map passedConfig) throws Exception {

        RPCResponse result = new RPCResponse();
        Config dbConfig = null;
        if (passedConfig != null) dbConfig = new Config(passedConfig);

        // The logged config goes through `withoutPassword`, so the password value is masked.
        log.info(new StringBuffer("testing db '").append(dbName).append("' with config: ").append(DataTools.prettyPrint(withoutPassword(dbConfig))).toString());

        try {
            testDBCore(dbName, dbConfig);
        } catch (SQLTestException e) {
            result.setData(new StringBuffer("Failure: ").append(e.error).append(". Error from Driver: ").append(e.originalException.toString()).toString());
            result.setStatus(RPCResponse.STATUS_FAILURE);
            return result;
        }

        result.setData(new StringBuffer("Database '").append(dbName).append("' is OK.").toString());
        return result;

    }

    // A copy of a database config to log: the password is not written out.
    private static Map withoutPassword(Map dbConfig) {
        if (dbConfig == null || dbConfig.get("driver.password") == null) return dbConfig;
        Map shown = new HashMap(dbConfig);
        shown.put("driver.password", "*****");
        return shown;
    }

    /**
     * Opens a connection, creates the scratch table and drops it again, and always closes the
     * connection. Every failure is turned into a `SQLTestException` with a short reason: "JDBC
     * Driver not installed" when the error text mentions `ClassNotFoundException`, "Unable to
     * connect" for other connection errors, and "Insufficient Priveleges" for DDL trouble.
     */
    public static void testDBCore(String dbName, Config dbConfig) throws SQLTestException {

        Connection conn = null;
        try {
            conn = getConnectionForConfig(dbName, dbConfig);
            if (conn == null) throw new Exception(new StringBuffer("Can't get connection to '").append(dbName).append('\'').toString());

            // create and drop a scratch table to check DDL privileges
            Statement s = null;
            try {
                s = conn.createStatement();
                s.executeUpdate(createTest);
            } catch (SQLException se) {
                // A failed create may mean the table was left behind by an earlier run. If
                // dropping it also fails, the account is taken to lack DDL rights.
                try {
                    s = conn.createStatement();
                    s.executeUpdate(dropTest);
                } catch (SQLException se2) {
                    throw new SQLTestException("Insufficient Priveleges", se2);
                }
            } finally {
                try {
                    // The finally block always tries a drop, so a successful create never leaves
                    // the table behind. A missing table is ignored here.
                    s = conn.createStatement();
                    s.executeUpdate(dropTest);
                } catch (SQLException e) {
                    // table may not exist
                } finally {
                    try {s.close();} catch (Exception e) {}
                }
            }
            return;
        } catch (SQLTestException e) {
            // Rethrown as is so the generic handler below doesn't replace the privilege message.
            throw e;
        } catch (Exception e) {
            log.info(new StringBuffer("testDB (").append(dbName).append(") error: ").append(e.toString()).toString());
            if (e.toString().indexOf("ClassNotFoundException") != -1) throw new SQLTestException("JDBC Driver not installed", e);
            throw new SQLTestException("Unable to connect", e);
        } finally {
            // the test connection is the caller's own (not pooled): close it
            if (conn != null) try {conn.close();} catch (Exception e) {}
        }

    }

    /**
     * Without a config the connection comes from `SQLConnectionManager` under the stored settings
     * for `dbName`. With one, a one-off connection factory builds it from the given settings.
     */
    public static Connection getConnectionForConfig(String dbName, Config dbConfig) throws Exception {

        if (dbConfig == null) {
            log.debug(new StringBuffer("Testing DB connection for database: ").append(dbName).toString());
            return SQLConnectionManager.getNewConnection(dbName);
        }

        log.debug(new StringBuffer("Testing DB connection for database: ").append(dbName).append(" with config: ").append(DataTools.prettyPrint(withoutPassword(dbConfig))).toString());
        ISCPoolableObjectFactory factory = new PoolableSQLConnectionFactory(dbName, dbConfig);
        Connection conn = (Connection) factory.makeObject();
        return conn;

    }

    /**
     * Returns one config subtree per defined database, each with `dbName` and `dbStatus` added,
     * and `isDefault` added only for the default. Every entry is live-tested, so each call opens
     * and closes a connection and does DDL on every database.
     */
    public static List getDefinedDatabases() throws Exception {

        List dbList = new ArrayList();
        List dbNames = SQLConnectionManager.getDefinedDatabaseNames();
        String defaultDatabase = config.getString("sql.defaultDatabase");

        Iterator i = dbNames.iterator();
        while (i.hasNext()) {
            String dbName = (String) i.next();
            Config dbConfig = config.getSubtree(new StringBuffer("sql.").append(dbName).toString());
            dbConfig.put("dbName", dbName);
            if (dbName.equals(defaultDatabase)) dbConfig.put("isDefault", new Boolean(true));

            try {
                testDBCore(dbName, null);
                dbConfig.put("dbStatus", "OK");
            } catch (SQLTestException e) {
                // The short failure reason becomes the status shown, e.g. "Unable to connect".
                dbConfig.put("dbStatus", e.error);
            }
            dbList.add(dbConfig);
        }
        return dbList;

    }

    /**
     * Follows the same persist, update-memory, restart-pools order as `saveDBConfig`.
     */
    public static String setDefaultDB(String dbName) throws Exception {

        Config.persistProperty("sql.defaultDatabase", dbName, ConfigLoader.server);
        config.put("sql.defaultDatabase", dbName);
        SQLConnectionManager.restartPoolManager();
        DataSourceManager.restartPoolManager();
        return dbName;

    }

    /**
     * Imports each named DataSource via `SQLImport` and returns the outcome as a response. The
     * caller's `dsList` is modified: names may be added to it and successful ones removed from it.
     */
    public static RPCResponse importDataSources(List dsList, boolean importTestData, boolean replaceTables) throws Exception {

        RPCResponse result = new RPCResponse();
        
        // When tables are replaced and any listed DataSource is Hibernate-typed, the shared
        // Hibernate schema is rebuilt. Every Hibernate DataSource is then added to the list, since
        // the rebuild affects all of them and not only those requested.
        if (replaceTables) {
            boolean atLeastOneHB = false;
            for ( Iterator e = dsList.iterator(); e.hasNext(); ) {
                String dsName = (String) e.next();
                DataSource ds = DataSource.forName(dsName);
                if (ds != null && "hibernate".equals(ds.getType())) {
                    atLeastOneHB = true;
                    break;
                }
            }
            
            if (atLeastOneHB) {
                SQLImport.recreateHibernateSchema();
                List allDSList = BuiltinRPC.getDefinedDataSourcesAsList();
                for (Iterator i = allDSList.iterator(); i.hasNext();) {
                    Map dsDef = (Map)i.next();
                    if ("hibernate".equals(dsDef.get("dsType")) && 
                        !dsList.contains(dsDef.get("dsName"))) dsList.add(dsDef.get("dsName"));
                }
            }
        }

        // configure SQLImport for this run
        SQLImport.schemaOnly = !importTestData;
        // These static flags persist between calls, so both branches set them explicitly rather
        // than relying on earlier values.
        if (replaceTables) {
            SQLImport.dropTables = true;
            SQLImport.createTables = true;
        } else {
            SQLImport.dropTables = false;
            SQLImport.createTables = false;
        }

        List successful = new ArrayList();
        for ( Iterator e = dsList.iterator(); e.hasNext(); ) {
            String dsName = (String) e.next();
            try {
                // A false return counts as a soft failure that is reported in the message; an
                // exception aborts the remaining imports at once.
                if (SQLImport.processDataSource(dsName)) successful.add(dsName);
            } catch (Exception ee) {
                String exceptionStackTrace = DataTools.getStackTrace(ee);
                String error = new StringBuffer("There was a problem importing datasource '")
                    .append(dsName)
                    .append("'.  The error report below may indicate what the problem was.\r\r")
                    .append(exceptionStackTrace)
                    .toString();
                log.error(error);
                result.setStatus(RPCResponse.STATUS_FAILURE);
                result.setData(error);
                return result;
            }
        }

        String message = new StringBuffer("DataSources imported: ").append(successful).toString();

        // Removing the successes leaves only the names that returned false, which are then listed
        // for the user.
        if (successful.size() != dsList.size()) {
            dsList.removeAll(successful);
            message = new StringBuffer().append(message)
                .append("\nThe following DataSources could not be imported: ")
                .append(dsList)
                .append(".  Check the server log for details.")
                .toString();
        }

        result.setData(message);
        return result;

    }

    /**
     * Captures the tag helper's written output in memory and returns it as the RPC result text.
     */
    public static String loadFrameworkDataSources() throws Exception {

        CharArrayWriter out = new CharArrayWriter();
        LoadSystemSchemaTag.loadFrameworkDataSources(out);
        return out.toString();

    }

}
