package com.belvenix.sql;

import com.belvenix.base.Config;
import com.belvenix.log.Logger;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Connections to the databases configured under sql.<dbName>.* (driver, driver.url, driver.user,
 * driver.password, database.type, interface.type, pool.enabled); sql.defaultDatabase names the
 * database used when none is given. Connections come from a pool per database unless its
 * pool.enabled is false; give each back with free.
 */
public class SQLConnectionManager {

    private static Logger log = new Logger(SQLConnectionManager.class.getName());

    // dbName -> GenericObjectPool of its connections
    private static Map pools = new HashMap();
    // connection -> the pool it was borrowed from
    private static Map borrowed = new IdentityHashMap();

    // dbName null or "" means the default database
    public static String getDBName(String dbName) throws Exception {
        if (dbName != null && dbName.length() > 0) return dbName;
        dbName = Config.getGlobal().getString("sql.defaultDatabase");
        if (dbName == null || dbName.length() == 0) throw new Exception("No database given and no sql.defaultDatabase configured");
        return dbName;
    }

    public static Config getDBConfig(String dbName) throws Exception {
        dbName = getDBName(dbName);
        Config dbConfig = Config.getGlobal().getSubtree("sql." + dbName);
        if (dbConfig.isEmpty()) throw new Exception("Database '" + dbName + "' is not configured (no sql." + dbName + ".* settings)");
        return dbConfig;
    }

    // closes every pool; the next getConnection builds them again from the current config
    public static void restartPoolManager() throws Exception {
        synchronized (pools) {
            for (Iterator i = pools.values().iterator(); i.hasNext();) {
                try {
                    ((GenericObjectPool)i.next()).close();
                } catch (Exception e) {
                    log.warn("Closing a connection pool failed", e);
                }
            }
            pools.clear();
        }
    }

    // a connection of its own, outside any pool: the caller closes it
    public static Connection getNewConnection(String dbName) throws Exception {
        dbName = getDBName(dbName);
        return (Connection)new PoolableSQLConnectionFactory(dbName, getDBConfig(dbName)).makeObject();
    }

    public static Connection getConnection(String dbName) throws Exception {
        dbName = getDBName(dbName);
        GenericObjectPool pool;
        synchronized (pools) {
            pool = (GenericObjectPool)pools.get(dbName);
            if (pool == null) {
                Config dbConfig = getDBConfig(dbName);
                if ("false".equals(String.valueOf(dbConfig.get("pool.enabled")))) return getNewConnection(dbName);
                pool = new GenericObjectPool(new PoolableSQLConnectionFactory(dbName, dbConfig));
                pool.setMaxActive(-1);
                pool.setTestOnBorrow(true);
                pools.put(dbName, pool);
            }
        }
        Connection conn = (Connection)pool.borrowObject();
        conn.setAutoCommit(true);
        synchronized (pools) {
            borrowed.put(conn, pool);
        }
        return conn;
    }

    // gives a connection from getConnection back to its pool (closes it when it has none)
    public static void free(Connection conn) throws Exception {
        if (conn == null) return;
        GenericObjectPool pool;
        synchronized (pools) {
            pool = (GenericObjectPool)borrowed.remove(conn);
        }
        if (pool == null) conn.close();
        else pool.returnObject(conn);
    }

    // the names of the databases with settings under sql.<dbName>.*, sorted
    public static List getDefinedDatabaseNames() throws Exception {
        TreeSet names = new TreeSet();
        for (Iterator i = Config.getGlobal().keySet().iterator(); i.hasNext();) {
            String key = String.valueOf(i.next());
            int dot = key.indexOf('.', 4);
            if (key.startsWith("sql.") && dot > 4) names.add(key.substring(4, dot));
        }
        return new ArrayList(names);
    }

}
