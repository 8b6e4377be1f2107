/*
 * Opens, closes and checks JDBC connections for one configured database, for the per-database pool
 * that SQLConnectionManager builds. Each makeObject call opens a fresh connection, either from a
 * DataSource found through JNDI or through the configured driver.
 */
package com.belvenix.sql;

import com.belvenix.base.Config;
import com.belvenix.pool.ISCPoolableObjectFactory;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

import javax.naming.InitialContext;

/**
 * Makes JDBC connections for a database configured under sql.<dbName>.*. dbConfig holds that
 * database's settings without the prefix: with interface.type "jndi", driver.url is the JNDI name
 * of a javax.sql.DataSource; otherwise driver (the JDBC driver class, loaded here), driver.url,
 * driver.user and driver.password.
 */
public class PoolableSQLConnectionFactory extends ISCPoolableObjectFactory {

    String dbName;
    Config dbConfig;

    public PoolableSQLConnectionFactory(String dbName, Config dbConfig) {
        this.dbName = dbName;
        this.dbConfig = dbConfig;
    }

    public Object makeObject() throws Exception {
        String url = dbConfig.getString("driver.url");
        String user = dbConfig.getString("driver.user");
        String password = dbConfig.getString("driver.password");
        // The URL is needed in both modes: as the JNDI name or as the JDBC URL.
        if (url == null || url.length() == 0) throw new Exception("No driver.url configured for database '" + dbName + "'");
        if ("jndi".equals(dbConfig.getString("interface.type"))) {
            // The JNDI lookup is repeated for every new connection; with no user configured the
            // DataSource's own credentials apply, and a null password is sent as "".
            javax.sql.DataSource ds = (javax.sql.DataSource)new InitialContext().lookup(url);
            return user == null || user.length() == 0 ? ds.getConnection() : ds.getConnection(user, password == null ? "" : password);
        }
        String driverClass = dbConfig.getString("driver");
        // Without a driver class, DriverManager picks a registered driver for the URL.
        if (driverClass == null || driverClass.length() == 0) return DriverManager.getConnection(url, user, password);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The thread's context class loader is preferred, so a driver in the web application's
        // libraries is found; the driver is used directly, without registering with DriverManager.
        Driver driver = (Driver)Class.forName(driverClass, true, loader != null ? loader : getClass().getClassLoader()).newInstance();
        Properties props = new Properties();
        if (user != null) props.put("user", user);
        if (password != null) props.put("password", password);
        Connection conn = driver.connect(url, props);
        // A driver returns null from connect for a URL it does not handle, and that null would
        // otherwise reach the pool as a connection.
        if (conn == null) throw new Exception("Driver " + driverClass + " does not accept the URL " + url);
        return conn;
    }

    public void destroyObject(Object obj) throws Exception {
        ((Connection)obj).close();
    }

    public boolean validateObject(Object obj) {
        try {
            // The pool borrows with testOnBorrow, so this runs on every borrow; a closed
            // connection, or one whose check throws, is reported invalid.
            return !((Connection)obj).isClosed();
        } catch (Exception e) {
            return false;
        }
    }

}
