/*
 * Checks how DataSource definitions load and behave. The dsShapes definition is read through
 * DataSourceManager, and its config, fields, valueMaps, validators, constraints, server object and
 * operation bindings are compared against their expected string forms. Other tests fetch records
 * from a DataSource with no serverType, and register a repository directory in a RepoRegistry
 * table of the test database so a definition can be found by repo ID. The rest feed small XML
 * elements straight to ValueMap and UserTypeFieldMap, and render the framework schema DataSources
 * as JavaScript.
 */
package com.belvenix.datasource;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.belvenix.base.Config;
import com.belvenix.taglib.LoadSystemSchemaTag;

public class DsDefinitionTest {

    /**
     * Parses the XML text with a default DOM builder and returns its root element, so the map
     * converters can be driven without any definition file.
     */
    static Element el(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    // a definition with both valueMap forms and a constraints block loads as the file says
    @Test
    public void definitionLoadsIntoConfig() throws Exception {
        DataSource ds = DataSourceManager.getDataSource("dsShapes");
        Map config = ds.getConfig();
        // The key order is compared as text, so the loader must keep the order in which the
        // elements appear in the definition.
        assertEquals("[ID, color, dropExtraFields, requiresRole, fields, constraints, serverObject, operationBindings, note, cacheData]",
            config.keySet().toString());
        assertEquals("dsShapes", ds.getName());
        assertEquals(Boolean.FALSE, config.get("dropExtraFields"));
        assertTrue(ds.dropExtraFieldsDefined());
        assertEquals("[id, kind, size]", ds.getFieldNames().toString());
        // maxFileSize comes back as a Long rather than a String, so attribute text is converted to
        // the property's type on load.
        assertEquals(new Long(2048), ds.getField("id").get("maxFileSize"));
        assertEquals(Boolean.TRUE, ds.getField("id").get("primaryKey"));
        // With IDs the valueMap becomes a map in document order, and the expected form shows tr
        // mapped to itself.
        assertEquals("{sq=Square, ci=Circle, tr=tr}", ds.getField("kind").get("valueMap").toString());
        // Without IDs the valueMap becomes a plain list of the values in order.
        assertEquals("[small, large]", ds.getField("size").get("valueMap").toString());
        assertEquals("[{stopIfFalse=true, type=isOneOf, list=[sq, ci]}]", ds.getField("kind").get("validators").toString());
        // Constraints are keyed by user type with a list of field names, and "*" is kept as
        // written.
        assertEquals("{admin=[id, kind], guest=[*]}", config.get("constraints").toString());
        assertEquals("{className=com.example.Shapes, lookupStyle=new}", ds.getServerObjectConfig().toString());
        assertEquals(Boolean.TRUE, ds.getOperationBinding("fetch", null).get("requiresAuthentication"));
        // A null operation ID and the ID dsShapes_fetch must give the very same binding object,
        // not two equal copies.
        assertSame(ds.getOperationBinding("fetch", null), ds.getOperationBinding("fetch", "dsShapes_fetch"));
        Map big = ds.getOperationBinding("fetch", "big");
        assertEquals("{multiple=true, to=a@localhost}", big.get("mail").toString());
        assertEquals(Boolean.FALSE, big.get("allowMultiUpdate"));
        // No add binding is defined, so the lookup answers null rather than building a default.
        assertNull(ds.getOperationBinding("add", null));
        assertEquals("as written", config.get("note"));
        assertEquals("[{id=1, kind=sq}, {id=2, kind=ci}]", config.get("cacheData").toString());
        assertTrue(ds.getConfigFilename().endsWith("dsShapes.ds.xml"));
        DataSourceManager.free(ds);
        // After free the manager still hands back the same instance for the same ID.
        assertSame(ds, DataSourceManager.getDataSource("dsShapes"));
        // An unknown ID yields null instead of an exception.
        assertNull(DataSourceManager.getDataSource("dsNoSuchThing"));
    }

    // a DataSource with no serverType fetches the records of its definition
    @Test
    public void plainDataSourceFetchesItsRecords() throws Exception {
        DataSource ds = DataSource.forName("dsShapes");
        // hasRecord matches against the cacheData records: ci is a record there, while tr appears
        // only as a valueMap entry and is not found.
        assertTrue(ds.hasRecord("kind", "ci"));
        assertFalse(ds.hasRecord("kind", "tr"));
        // With no serverType an add is answered with a failure status rather than a thrown
        // exception.
        assertEquals(DSResponse.STATUS_FAILURE, ds.execute(new DSRequest("dsShapes", "add")).getStatus());
    }

    // a repo registered in the registry serves a definition
    @Test
    public void registeredRepoServesDefinition() throws Exception {
        Config config = Config.getGlobal();
        Connection c = DriverManager.getConnection(config.getString("sql.test.driver.url"), "sa", "");
        try {
            // MERGE keeps reruns working: an existing row for the ID is updated instead of
            // violating the primary key.
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS RepoRegistry (ID VARCHAR(100) PRIMARY KEY, location VARCHAR(1000))");
            PreparedStatement s = c.prepareStatement("MERGE INTO RepoRegistry (ID, location) VALUES (?, ?)");
            s.setString(1, "dsRepoOne");
            // The registry row stores the absolute path of the test repository directory.
            s.setString(2, new File("src/test/resources/ds/dsrepo").getAbsolutePath());
            s.execute();
        } finally {
            // Closed in finally so a failing statement does not leave the connection open.
            c.close();
        }
        // Without a repo ID the repo-only definition is not found and the result is null.
        assertNull(DataSource.forName("dsRepoThing"));
        DataSource ds = DataSource.forName("dsRepoThing", "dsRepoOne");
        assertEquals("[code]", ds.getFieldNames().toString());
        try {
            // An unregistered repo ID must throw, and the message must name that repo.
            DataSource.forName("dsRepoThing", "dsRepoNone");
            fail();
        } catch (Exception expected) {
            assertTrue(expected.getMessage().indexOf("dsRepoNone") >= 0);
        }
    }

    // ValueMap: an entry with neither ID nor value maps "" (in both forms); nested elements are records
    @Test
    public void valueMapBranches() throws Exception {
        ValueMap vm = new ValueMap();
        // A value with neither ID nor text maps "" to "" in the map form, after the ID entry a.
        assertEquals("{a=A, =}", vm.toRecord(el("<valueMap><value ID='a'>A</value><value/></valueMap>"), null).toString());
        // In list form the second x is dropped: values stay in first-seen order, duplicates
        // collapse, and the empty value becomes "".
        assertEquals("[x, ]", vm.toRecord(el("<valueMap><value>x</value><value/><value>x</value></valueMap>"), null).toString());
        // Child elements of a value become a list of records built from their attributes, so n='1'
        // gives {n=1}.
        assertEquals("{k=[{n=1}]}", vm.toRecord(el("<valueMap><value ID='k'><r n='1'/></value></valueMap>"), null).toString());
    }

    // UserTypeFieldMap: a repeated user type keeps the later list; one without userType or ID is skipped
    @Test
    public void userTypeFieldMapBranches() throws Exception {
        // The first c names type u with [a]; the second has neither userType nor ID and is
        // skipped; the third names u by ID and replaces the list with [c, d].
        Object map = new UserTypeFieldMap().toRecord(el("<constraints><c userType='u'><f>a</f></c>"
            + "<c><f>b</f></c><c ID='u'><f>c</f><f>d</f></c></constraints>"), null);
        assertEquals("{u=[c, d]}", map.toString());
    }

    // the framework schema DataSources come out as JS
    @Test
    public void frameworkDataSourcesAsJS() throws Exception {
        StringWriter out = new StringWriter();
        LoadSystemSchemaTag.loadFrameworkDataSources(out);
        String js = out.toString();
        // Each index must be greater than zero, so the names must occur somewhere after the first
        // character of the output.
        assertTrue(js, js.indexOf("DataSourceField") > 0 && js.indexOf("UserTypeFieldMap") > 0 && js.indexOf("\"List\"") > 0);
    }
}
