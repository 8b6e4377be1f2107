/*
 * Drives DSRequest.execute for the dmiItem DataSource, whose server object is DmiItems, in two
 * ways: as server code through run and as browser JSON parsed by RPCManager through client. Before
 * each test the dmiItem table is rebuilt to three rows. A Spring context, attached once to the
 * shared mock servlet context, holds a DmiItems bean whose via is "spring", so rows show whether a
 * binding used that bean or a newly made instance. The tests cover method choice, argument
 * filling, validation before DMI, security refusals, outputs, scripts, mail, uploads and app
 * operations.
 */
package com.belvenix.datasource;

import static org.junit.Assert.*;

import com.belvenix.rpc.RPCDMI;
import com.belvenix.rpc.RPCManager;
import com.belvenix.servlet.RequestContext;
import com.belvenix.sql.SQLConnectionManager;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.GenericWebApplicationContext;

// dmi: DSRequest.execute through DataSourceDMI (dmiItem.ds.xml, serverObject DmiItems) and AppBase
public class DmiRequestTest {

    /**
     * Shared by the Spring setup, client and upload, so every mock request built here sees the
     * same root application context attribute.
     */
    static MockServletContext servletContext = new MockServletContext();

    @BeforeClass
    public static void spring() {
        GenericWebApplicationContext spring = new GenericWebApplicationContext(servletContext);
        DmiItems bean = new DmiItems();
        // Rows tagged by this bean's fetch begin "spring:", while those from a newly made DmiItems
        // begin "new:".
        bean.via = "spring";
        spring.getBeanFactory().registerSingleton("dmiSpringItems", bean);
        spring.refresh();
        // The context is stored under Spring's root web application context attribute, where
        // Spring's lookup of a servlet context's application context finds it.
        servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, spring);
    }

    @Before
    public void table() throws Exception {
        Connection conn = SQLConnectionManager.getNewConnection("test");
        conn.createStatement().executeUpdate("DROP TABLE IF EXISTS dmiItem");
        conn.createStatement().executeUpdate("CREATE TABLE dmiItem (itemId BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40) NOT NULL, qty INT)");
        conn.createStatement().executeUpdate("INSERT INTO dmiItem (name, qty) VALUES ('bolt', 2), ('nut', 2), ('cog', 5)");
        conn.close();
    }

    /**
     * A null k2 gives a one-entry Map.
     */
    static Map map(String k1, Object v1, String k2, Object v2) {
        Map map = new HashMap();
        map.put(k1, v1);
        if (k2 != null) map.put(k2, v2);
        return map;
    }

    // a request of server code
    static DSResponse run(String operationType, String operationId, Map data) throws Exception {
        DSRequest request = new DSRequest("dmiItem", operationType);
        if (operationId != null) request.setOperationId(operationId);
        // Only "add" carries its data as values; every other operation type takes it as criteria,
        // and null data leaves the criteria unset.
        if ("add".equals(operationType)) request.setValues(data);
        else if (data != null) request.setCriteria(data);
        return request.execute();
    }

    // a request as the browser sends it, through RPCManager
    static DSRequest client(String json, String user, String role) throws Exception {
        // The JSON becomes the POST body, and the remote user and optional role are what the
        // security checks read. Only the first parsed request is returned.
        MockHttpServletRequest http = new MockHttpServletRequest(servletContext, "POST", "/dmi");
        http.setContent(json.getBytes("UTF-8"));
        http.setRemoteUser(user);
        if (role != null) http.addUserRole(role);
        return (DSRequest) new RPCManager(http, new MockHttpServletResponse()).getRequests().get(0);
    }

    static Map row(DSResponse response, int i) {
        return (Map) ((List) response.getData()).get(i);
    }

    // fetch: no binding, the default serverObject's fetch gets request, criteria, DataSource, Connection, Logger
    @Test
    public void fetchCallsMethodNamedByOperationType() throws Exception {
        // Criteria qty=2 select bolt and nut.
        DSResponse response = run("fetch", null, map("qty", new Long(2), null, null));
        assertEquals(DSResponse.STATUS_SUCCESS, response.getStatus());
        assertEquals(2, ((List) response.getData()).size());
        // The via tag reads: "new" (not the Spring bean), the DataSource ID, a non-null
        // Connection, a non-null Logger, and the criteria argument being the request's own
        // criteria object.
        assertEquals("new:dmiItem:true:true:true", row(response, 0).get("via"));
        // Operation "session" reaches the session method; a server-built request has no servlet
        // request, so the session is null.
        assertEquals("session null", run("fetch", "session", null).getData());
    }

    // add: the values Map becomes the method's bean; a returned non-DSResponse becomes the data
    @Test
    public void addTakesBeanAndReturnValueBecomesData() throws Exception {
        DSResponse response = run("add", null, map("name", "gear", "qty", new Long(3)));
        assertEquals(DSResponse.STATUS_SUCCESS, response.getStatus());
        Object data = response.getData();
        // The data may arrive as a List of records or as one record, so both shapes are accepted.
        Map added = (Map) (data instanceof List ? ((List) data).get(0) : data);
        // "gear" with qty 3 becomes "GEAR3" in DmiItems.add, and itemId comes from the table's
        // auto-increment.
        assertEquals("GEAR3", added.get("name"));
        assertNotNull(added.get("itemId"));
    }

    @Test
    public void methodArgumentsAreEvaluatedByVelocity() throws Exception {
        // The result joins the criteria's name with the operationId: "bolt" + "@" + "byArgs".
        assertEquals("bolt@byArgs", run("fetch", "byArgs", map("name", "bolt", null, null)).getData());
    }

    // no "remove" method: the built-in remove runs; a serverMethod that is missing is an error
    @Test
    public void derivedMethodMissingFallsThroughExplicitOneFails() throws Exception {
        Object nut = row(run("fetch", null, map("name", "nut", null, null)), 0).get("itemId");
        // Removing nut leaves the two rows checked by the next fetch.
        assertEquals(DSResponse.STATUS_SUCCESS, run("remove", null, map("itemId", nut, null, null)).getStatus());
        assertEquals(2, ((List) run("fetch", null, null).getData()).size());
        try {
            // The "missing" operation names a serverMethod that DmiItems lacks, and the error
            // quotes its methodName.
            run("fetch", "missing", null);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("methodName=\"noSuchMethod\"") != -1);
        }
    }

    // no name: the validation errors come back and the add method (which would fail on it) never runs
    @Test
    public void validationFailureIsAnsweredBeforeDMI() throws Exception {
        // The table requires name, yet the add fails validation before reaching it. The next fetch
        // still sees 3 rows, so nothing was inserted.
        DSResponse response = run("add", null, map("qty", new Long(1), null, null));
        assertEquals(DSResponse.STATUS_VALIDATION_ERROR, response.getStatus());
        assertTrue(String.valueOf(response.getErrors()), String.valueOf(response.getErrors()).indexOf("name") != -1);
        assertEquals(3, ((List) run("fetch", null, null).getData()).size());
    }

    /**
     * Returns null when the request runs and the SecurityException's message when refused; any
     * other exception propagates and fails the test.
     */
    static String refusal(DSRequest request) throws Exception {
        try {
            request.execute();
            return null;
        } catch (SecurityException e) {
            return e.getMessage();
        }
    }

    @Test
    public void securityChecksRefuseWithTheirMessages() throws Exception {
        String staff = "{\"dataSource\":\"dmiItem\",\"operationType\":\"fetch\",\"operationId\":\"staff\"}";
        // The staff operation refuses an anonymous user, refuses bob whose only role is guest, and
        // admits ann with the staff role.
        assertTrue(refusal(client(staff, null, null)).endsWith("No authenticated user"));
        assertTrue(refusal(client(staff, "bob", "guest")).indexOf("requires role(s) 'staff'. User 'bob' fails") != -1);
        assertNull(refusal(client(staff, "ann", "staff")));
        String secret = "{\"dataSource\":\"dmiItem\",\"operationType\":\"fetch\",\"operationId\":\"notSecret\",\"data\":{\"name\":\"secret\"}}";
        // For notSecret the "requires" check fails when the criteria name is "secret" and passes
        // for "bolt".
        assertTrue(refusal(client(secret, "ann", null)).endsWith("Failed the \"requires\" check."));
        assertNull(refusal(client(secret.replace("\"secret\"", "\"bolt\""), "ann", null)));
    }

    // the binding's outputs, else the client's (fields of the DataSource only)
    @Test
    public void outputsFilterTheRecords() throws Exception {
        DSResponse response = client("{\"dataSource\":\"dmiItem\",\"operationType\":\"fetch\",\"operationId\":\"names\"}", null, null).execute();
        // The "names" binding limits each row to name alone.
        assertEquals("[name]", row(response, 0).keySet().toString());
        response = client("{\"dataSource\":\"dmiItem\",\"operationType\":\"fetch\",\"outputs\":\"qty,name\"}", null, null).execute();
        // Client outputs keep the order given: qty, then name.
        assertEquals("[qty, name]", row(response, 0).keySet().toString());
        response = client("{\"dataSource\":\"dmiItem\",\"operationType\":\"fetch\",\"outputs\":\"qty,nothing\"}", null, null).execute();
        // With "nothing" in the list the row still has via, a key outside the DataSource's fields,
        // so that outputs list does not filter the row.
        assertTrue(row(response, 0).containsKey("via"));
    }

    // a script binding with DataSourceDMI's bindings; a serverObject looked up in Spring
    @Test
    public void scriptAndSpringServerObject() throws Exception {
        // The counted script's result Map holds the 2 rows of qty 2, the DataSource ID, and a true
        // "spring" entry.
        DSResponse response = client("{\"dataSource\":\"dmiItem\",\"operationType\":\"fetch\",\"operationId\":\"counted\",\"data\":{\"qty\":2}}", null, null).execute();
        Map result = (Map) response.getData();
        assertEquals(new Integer(2), result.get("count"));
        assertEquals("dmiItem", result.get("ds"));
        assertEquals(Boolean.TRUE, result.get("spring"));
        response = client("{\"dataSource\":\"dmiItem\",\"operationType\":\"fetch\",\"operationId\":\"springy\"}", null, null).execute();
        // The springy binding takes its serverObject from the Spring context, so via starts with
        // "spring:dmiItem".
        assertTrue(String.valueOf(row(response, 0).get("via")).startsWith("spring:dmiItem"));
    }

    @Test
    public void groovyParseErrorIsReportedAtItsLineInTheDsXml() throws Exception {
        // Finds the ds.xml line holding the malformed Groovy. The index is 0-based, so the message
        // is expected to name line+1, together with the DataSource, operation type and null
        // operationId.
        List lines = Files.readAllLines(new File("src/test/resources/ds/dmiItem.ds.xml").toPath());
        int line = 0;
        while (((String) lines.get(line)).indexOf("total + * 2") == -1) line++;
        try {
            run("update", null, null);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().indexOf("DataSource dmiItem: update/null line " + (line + 1) + ",") != -1);
        }
    }

    @Test
    public void mailElementSendsAMessagePerRecord() throws Exception {
        // A GreenMail SMTP test server receives the messages and is stopped in the finally block.
        GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP);
        greenMail.start();
        try {
            DSRequest request = new DSRequest("dmiItem", "add");
            request.setOperationId("mailed");
            request.setValues(map("name", "gear", "qty", new Long(3)));
            assertEquals(DSResponse.STATUS_SUCCESS, request.execute().getStatus());
            // Waits up to 5000 ms for one message to arrive.
            assertTrue(greenMail.waitForIncomingEmail(5000, 1));
            MimeMessage message = greenMail.getReceivedMessages()[0];
            // Subject, recipient and body reflect the stored values after the DMI upper-cased the
            // name, for example "GEAR3".
            assertEquals("New item GEAR3", message.getSubject());
            assertEquals("clerk@localhost", message.getAllRecipients()[0].toString());
            assertEquals("3 of GEAR3 added", GreenMailUtil.getBody(message).trim());
            // multiple="false": a message for the first record only, none when there is none
            assertEquals(DSResponse.STATUS_SUCCESS, run("fetch", "mailedFirst", map("qty", new Long(2), null, null)).getStatus());
            assertEquals(DSResponse.STATUS_SUCCESS, run("fetch", "mailedFirst", map("name", "none", null, null)).getStatus());
            assertEquals(2, greenMail.getReceivedMessages().length);
            assertEquals("First item bolt", greenMail.getReceivedMessages()[1].getSubject());
        } finally {
            greenMail.stop();
        }
    }

    /**
     * Builds a single-upload multipart POST with one file part named after field, using boundary
     * dmiB. The values give title as the field's name and a browser-style fake path as the field's
     * value.
     */
    static DSRequest upload(String field, String content) throws Exception {
        MockHttpServletRequest http = new MockHttpServletRequest(servletContext, "POST", "/dmi");
        http.setQueryString("singleUpload=true");
        http.setContentType("multipart/form-data; boundary=dmiB");
        http.setContent(("--dmiB\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"pic.txt\"\r\n"
                + "Content-Type: text/plain\r\n\r\n" + content + "\r\n--dmiB--\r\n").getBytes("UTF-8"));
        Map data = map("operation", "dmiFile_add", "values", map("title", field, field, "C:\\fakepath\\pic.txt"));
        return new DSRequest(data, new RequestContext(http, new MockHttpServletResponse()));
    }

    // the binary field's file reaches the method with _filename, _filesize, _date_created; over maxFileSize it is
    // refused, and a field without one (and no DSRequest.maxUploadFileSize) has no limit
    @Test
    public void uploadAddsFileValuesAndRefusesOverLimit() throws Exception {
        // "hello" is 5 bytes, hence a filesize of 5.
        Map result = (Map) upload("photo", "hello").execute().getData();
        assertEquals("pic.txt", result.get("photo_filename"));
        assertEquals(new Long(5), result.get("photo_filesize"));
        assertNotNull(result.get("photo_date_created"));
        assertEquals("hello", result.get("content"));
        String big = new String(new char[300]).replace('\0', 'x');
        // 300 characters exceed photo's maxFileSize, so validation refuses the upload; the same
        // content through "scan" has no limit and comes back whole.
        DSResponse refused = upload("photo", big).execute();
        assertEquals(DSResponse.STATUS_VALIDATION_ERROR, refused.getStatus());
        assertTrue(String.valueOf(refused.getErrors()).indexOf("exceeded maximum allowed file size") != -1);
        assertEquals(big, ((Map) upload("scan", big).execute().getData()).get("content"));
    }

    // an operation of dmiShop.app.xml: its DataSource, type and sortBy, outputs of "*" and of the user's type
    @Test
    public void appOperationWithUserTypeOutputs() throws Exception {
        // The staff role sits on a mock request in RequestContextHolder, which this operation's
        // user-type outputs read. The finally block resets it so later tests do not inherit it.
        MockHttpServletRequest http = new MockHttpServletRequest();
        http.addUserRole("staff");
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(http));
        try {
            // Only appID and operation are given; the DataSource, type and sortBy come from
            // dmiShop.app.xml.
            DSResponse response = new DSRequest(map("appID", "dmiShop", "operation", "dmiShopList")).execute();
            assertEquals(3, ((List) response.getData()).size());
            // Each row keeps just name and qty, and the bolt, cog order fits ascending name order.
            assertEquals("{name=bolt, qty=2}", row(response, 0).toString());
            assertEquals("cog", row(response, 1).get("name"));
        } finally {
            RequestContextHolder.resetRequestAttributes();
        }
        // The loaded app config's first rpcBinding lists byArgs first among its visibleMethods,
        // and an unknown app yields null.
        List bindings = (List) RPCDMI.loadAppConfig("dmiShop").get("rpcBindings");
        assertEquals("byArgs", ((Map) ((List) ((Map) bindings.get(0)).get("visibleMethods")).get(0)).get("name"));
        assertNull(RPCDMI.loadAppConfig("dmiNoSuchApp"));
    }
}
