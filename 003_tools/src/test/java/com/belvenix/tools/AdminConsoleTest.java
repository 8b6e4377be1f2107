/*
 * Exercises AdminConsole's database administration against H2 databases: saving a database
 * configuration, testing connections, listing configured databases with their status, choosing the
 * default one and importing DataSources into tables. copyConfig runs once before any test. It
 * copies server.properties into a temporary folder and installs a context class loader that finds
 * that copy first, so that what saveDBConfig and Config.persistProperty write can be read back
 * through stored(). It also registers Jndi as the JNDI initial context factory. All tests share
 * one configuration, so most of them save under their own database name, and defaultDatabase
 * resets the default before each test.
 */
package com.belvenix.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.belvenix.base.Config;
import com.belvenix.base.ConfigLoader;
import com.belvenix.rpc.RPCResponse;
import com.belvenix.sql.SQLConnectionManager;

// AdminConsole on H2 databases; the configuration read and rewritten is a temporary copy
public class AdminConsoleTest {

    /**
     * The temporary copy that the code under test rewrites; stored() reloads it from disk to see
     * what was actually persisted.
     */
    static File configFile;

    // Before anything reads the configuration: server.properties is found first in a temporary
    // folder, holding a copy of the test resource.
    @BeforeClass
    public static void copyConfig() throws Exception {
        // A fresh folder for each run, so the resource on the test class path is never written to.
        File dir = Files.createTempDirectory("admin").toFile();
        configFile = new File(dir, "server.properties");
        InputStream in = AdminConsoleTest.class.getClassLoader().getResourceAsStream("server.properties");
        // Files.copy refuses an existing target; here the target is always new because the folder
        // was just created.
        Files.copy(in, configFile.toPath());
        in.close();
        // ClassLoader.getResource normally asks the parent first, which would find the original
        // resource on the class path; this override checks the temporary folder first and falls
        // back to the parent only when the name is not there.
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {dir.toURI().toURL()}, AdminConsoleTest.class.getClassLoader()) {
            public URL getResource(String name) {
                URL url = findResource(name);
                return url != null ? url : super.getResource(name);
            }
        });
        // Any new InitialContext now uses the Jndi factory below, which jndiForcesPoolOff depends
        // on.
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, Jndi.class.getName());
    }

    @Before
    public void defaultDatabase() throws Exception {
        // setDefaultDB changes sql.defaultDatabase in the file; resetting it to admMain before
        // each test keeps the isDefault assertions independent of test order.
        Config.persistProperty("sql.defaultDatabase", "admMain", ConfigLoader.server);
    }

    /**
     * Keys are relative to one database; the assertions show saveDBConfig storing them under
     * "sql.<dbName>.", e.g. driver.url becomes sql.admOne.driver.url. A null url is put into the
     * map as a null value, which emptyDriverUrlRemovesStoredOne relies on.
     */
    static Map form(String dbName, String url) {
        Map form = new HashMap();
        form.put("dbName", dbName);
        form.put("database.type", "h2");
        form.put("interface.type", "driverManager");
        form.put("driver", "org.h2.Driver");
        form.put("driver.url", url);
        form.put("driver.user", "sa");
        return form;
    }

    /**
     * The file is read fresh on each call, so the result reflects the disk and not the in-memory
     * Config.
     */
    static Properties stored() throws Exception {
        Properties props = new Properties();
        InputStream in = new FileInputStream(configFile);
        props.load(in);
        in.close();
        return props;
    }

    /**
     * Linear search over the listed databases; null when no entry has that dbName.
     */
    static Map database(String dbName) throws Exception {
        for (Iterator i = AdminConsole.getDefinedDatabases().iterator(); i.hasNext();) {
            Map db = (Map)i.next();
            if (dbName.equals(db.get("dbName"))) return db;
        }
        return null;
    }

    @Test
    public void saveDBConfigThenTestDB() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive after its last connection
        // closes, so later connections see the same database.
        AdminConsole.saveDBConfig(form("admOne", "jdbc:h2:mem:admOne;DB_CLOSE_DELAY=-1"));
        assertEquals("jdbc:h2:mem:admOne;DB_CLOSE_DELAY=-1", stored().getProperty("sql.admOne.driver.url"));
        assertEquals("org.h2.Driver", Config.getGlobal().get("sql.admOne.driver"));
        // This connection stays open across testDB so that the session count can be taken before
        // and after it.
        Connection conn = SQLConnectionManager.getNewConnection("admOne");
        String sessions = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS";
        ResultSet rs = conn.createStatement().executeQuery(sessions);
        rs.next();
        // A null form makes testDB use the saved configuration.
        RPCResponse response = AdminConsole.testDB("admOne", null);
        assertEquals(RPCResponse.STATUS_SUCCESS, response.getStatus());
        assertEquals("Database 'admOne' is OK.", response.getData());
        // the test connection was closed
        ResultSet after = conn.createStatement().executeQuery(sessions);
        after.next();
        // Equal counts before and after mean that testDB left no session of its own open.
        assertEquals(rs.getInt(1), after.getInt(1));
        conn.close();
        // a configuration not saved yet is tested as given; its password stays out of the log
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Level level = Logger.getRootLogger().getLevel();
        Logger.getRootLogger().addAppender(appender);
        // The root level is raised to DEBUG so that any message testDB logs reaches the writer;
        // the old level and appender are restored in finally so later tests log as before.
        Logger.getRootLogger().setLevel(Level.DEBUG);
        // admNew is never saved; testDB is expected to work from the form alone.
        Map form = form("admNew", "jdbc:h2:mem:admNew");
        form.put("driver.password", "admSecret");
        try {
            assertEquals("Database 'admNew' is OK.", AdminConsole.testDB("admNew", form).getData());
        } finally {
            Logger.getRootLogger().removeAppender(appender);
            Logger.getRootLogger().setLevel(level);
        }
        assertTrue(log.toString().indexOf("testing db 'admNew'") != -1);
        assertEquals(-1, log.toString().indexOf("admSecret"));
    }

    // every configured database with its status; only the default one isDefault
    @Test
    public void getDefinedDatabasesGivesStatusAndDefault() throws Exception {
        // No installed driver accepts this URL, so the connection attempt fails and the status
        // reads "Unable to connect".
        AdminConsole.saveDBConfig(form("admBad", "jdbc:nothing:here"));
        Map main = database("admMain"), bad = database("admBad");
        assertEquals("OK", main.get("dbStatus"));
        assertEquals(Boolean.TRUE, main.get("isDefault"));
        // admMain is expected to be defined in the copied resource with this URL.
        assertEquals("jdbc:h2:mem:admMain;DB_CLOSE_DELAY=-1", main.get("driver.url"));
        assertEquals("Unable to connect", bad.get("dbStatus"));
        assertNull(bad.get("isDefault"));
    }

    @Test
    public void setDefaultDB() throws Exception {
        AdminConsole.saveDBConfig(form("admTwo", "jdbc:h2:mem:admTwo;DB_CLOSE_DELAY=-1"));
        assertEquals("admTwo", AdminConsole.setDefaultDB("admTwo"));
        assertEquals("admTwo", stored().getProperty("sql.defaultDatabase"));
        assertEquals(Boolean.TRUE, database("admTwo").get("isDefault"));
        // After the switch, admMain no longer carries isDefault, so only one database is marked.
        assertNull(database("admMain").get("isDefault"));
    }

    // the table made from the fields holds the test rows; replacing it without test data empties it
    @Test
    public void importDataSourcesCreatesTableWithTestRows() throws Exception {
        AdminConsole.saveDBConfig(form("admImp", "jdbc:h2:mem:admImp;DB_CLOSE_DELAY=-1"));
        // rows() reads admImp, and the import is made right after admImp becomes the default.
        AdminConsole.setDefaultDB("admImp");
        RPCResponse response = AdminConsole.importDataSources(new ArrayList(Arrays.asList(new String[] {"admItem"})), true, true);
        assertEquals("DataSources imported: [admItem]", response.getData());
        // rows() joins columns with a space and ends each row with ", "; a SQL NULL is appended as
        // the text null, e.g. "gear 7.0 null, ".
        assertEquals("bolt 0.5 2024-03-01, gear 7.0 null, nut null null, ", rows("SELECT name, price, added FROM admItem ORDER BY itemId"));
        // false for the second argument imports without test data, and the table is then expected
        // to be empty.
        AdminConsole.importDataSources(new ArrayList(Arrays.asList(new String[] {"admItem"})), false, true);
        assertEquals("", rows("SELECT name FROM admItem"));
        assertEquals("[{dsName=admBroken, dsType=sql}, {dsName=admItem, dsType=sql}]", BuiltinRPC.getDefinedDataSourcesAsList().toString());
    }

    static String rows(String sql) throws Exception {
        Connection conn = SQLConnectionManager.getNewConnection("admImp");
        ResultSet rs = conn.createStatement().executeQuery(sql);
        StringBuffer sb = new StringBuffer();
        while (rs.next()) {
            // Every column except the last is followed by a space, and the last by ", ", so three
            // columns give "a b c, ".
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(rs.getObject(i)).append(i < rs.getMetaData().getColumnCount() ? " " : ", ");
        }
        conn.close();
        return sb.toString();
    }

    // a JNDI database is never pooled; its connection comes from the DataSource JNDI names
    @Test
    public void jndiForcesPoolOff() throws Exception {
        Map form = form("admJndi", "java:comp/env/jdbc/adm");
        form.put("interface.type", "jndi");
        form.put("pool.enabled", "true");
        AdminConsole.saveDBConfig(form);
        // Saving with pool.enabled=true for a JNDI database stores false instead.
        assertEquals("false", stored().getProperty("sql.admJndi.pool.enabled"));
        // testDB reaches the database through the lookup that Jndi answers with an H2 data source.
        assertEquals("Database 'admJndi' is OK.", AdminConsole.testDB("admJndi", null).getData());
    }

    /**
     * The proxied Context returns null for every method call except lookup of the single name
     * below, which gets a new JdbcDataSource for the in-memory admJndi database each time.
     */
    public static class Jndi implements InitialContextFactory {
        public Context getInitialContext(Hashtable environment) {
            return (Context)Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] {Context.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (!method.getName().equals("lookup") || !"java:comp/env/jdbc/adm".equals(args[0])) return null;
                    JdbcDataSource ds = new JdbcDataSource();
                    ds.setURL("jdbc:h2:mem:admJndi;DB_CLOSE_DELAY=-1");
                    return ds;
                }
            });
        }
    }

    @Test
    public void emptyDriverUrlRemovesStoredOne() throws Exception {
        AdminConsole.saveDBConfig(form("admUrl", "jdbc:h2:mem:admUrl;DB_CLOSE_DELAY=-1"));
        // A second save with a null url removes the stored URL both from the file and from Config
        // but keeps the other keys, e.g. the driver; testDB then fails for lack of a URL.
        AdminConsole.saveDBConfig(form("admUrl", null));
        assertNull(stored().getProperty("sql.admUrl.driver.url"));
        assertNull(Config.getGlobal().get("sql.admUrl.driver.url"));
        assertEquals("org.h2.Driver", stored().getProperty("sql.admUrl.driver"));
        assertEquals(RPCResponse.STATUS_FAILURE, AdminConsole.testDB("admUrl", null).getStatus());
    }

    @Test
    public void wrongDriverClass() throws Exception {
        Map form = form("admDriver", "jdbc:h2:mem:admDriver");
        form.put("driver", "org.example.NoSuchDriver");
        // The form is not saved; the driver class cannot be loaded, and the message embeds the
        // ClassNotFoundException text.
        RPCResponse response = AdminConsole.testDB("admDriver", form);
        assertEquals(RPCResponse.STATUS_FAILURE, response.getStatus());
        assertEquals("Failure: JDBC Driver not installed. Error from Driver: java.lang.ClassNotFoundException: org.example.NoSuchDriver", response.getData());
    }

    @Test
    public void loadFrameworkDataSourcesAsJS() throws Exception {
        String js = AdminConsole.loadFrameworkDataSources();
        assertTrue(js, js.startsWith("isc.DataSource.create({\"ID\":\"DataSource\","));
        // indexOf greater than zero means the DataSourceField definition follows the DataSource
        // one rather than opening the script.
        assertTrue(js.indexOf("isc.DataSource.create({\"ID\":\"DataSourceField\",") > 0);
    }

    // bad test data stops the import with the error; an unknown DataSource is reported as not imported
    @Test
    public void importFailures() throws Exception {
        // admBroken's test data leads to a NumberFormatException, which stops the import and
        // becomes part of the failure message.
        RPCResponse response = AdminConsole.importDataSources(new ArrayList(Arrays.asList(new String[] {"admBroken"})), true, true);
        assertEquals(RPCResponse.STATUS_FAILURE, response.getStatus());
        assertTrue(String.valueOf(response.getData()), ((String)response.getData()).startsWith("There was a problem importing datasource 'admBroken'"));
        assertTrue(((String)response.getData()).indexOf("NumberFormatException") > 0);
        // An unknown name does not fail the call: the status is success and the name is listed as
        // not imported.
        response = AdminConsole.importDataSources(new ArrayList(Arrays.asList(new String[] {"admMissing"})), true, false);
        assertEquals(RPCResponse.STATUS_SUCCESS, response.getStatus());
        assertEquals("DataSources imported: []\nThe following DataSources could not be imported: [admMissing].  Check the server log for details.", response.getData());
    }
}
