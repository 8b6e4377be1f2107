/*
 * Drives HibernateOperationsController through a Spring DispatcherServlet with mock requests and
 * checks its answers against the Hibernate database. start() builds the servlet once and saves a
 * fixed set of projects, views, enzymes and libraries whose ids the tests compare with. ds() posts
 * a JSON DataSource message and unwraps the JSON answer, while children() posts the form-encoded
 * RPC and returns its raw text. get() and save() use their own short sessions, so they see only
 * committed rows. Tests share this data; rows they add are vendors or libraries, which no count
 * assertion covers.
 */
package com.brirador.NC3DBbro.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brirador.npnc2.pojo.Enzyme;
import com.brirador.npnc2.pojo.EnzymeLib;
import com.brirador.npnc2.pojo.Project;
import com.brirador.npnc2.pojo.Vendor;
import com.brirador.npnc2.pojo.View;
import com.brirador.npnc2.util.HibernateUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.stat.Statistics;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * The controller as web.xml's DispatcherServlet (WEB-INF/HibernateOperations-servlet.xml) serves
 * it, fed the requests the client sends: RestDataSource JSON messages and the show-children RPC.
 */
public class HibernateOperationsControllerTest {

    /**
     * ds and children both post to this one path, so the controller tells the two kinds of request
     * apart by their parameters and content.
     */
    static final String URI = "/DatabaseBrowser//HibernateOperations.rpc";
    static DispatcherServlet servlet;
    /**
     * Ids saved in start(): p1 owns views v1 and v2 and p3 none; lib holds e1 and e2, emptyLib
     * nothing, and e3 belongs to no library.
     */
    static long p1, p3, v1, v2, v3, lib, emptyLib, e1, e2, e3;

    @BeforeClass
    public static void start() throws Exception {
        servlet = new DispatcherServlet();
        // The mock context is rooted at src/main/webapp with a file-system loader, so the web
        // application's files are read from the source tree.
        servlet.init(new MockServletConfig(new MockServletContext("src/main/webapp", new FileSystemResourceLoader()),
                "HibernateOperations"));
        new HibernateOperationsController(); // reads ~/.brirador/hibernate.cfg.xml (src/test/home)
        Session s = HibernateUtil.getSessionFactory().openSession();
        s.beginTransaction();
        Project a = new Project(), b = new Project(), c = new Project();
        a.setName("alpha"); b.setName("beta"); c.setName("gamma");
        // beta's id is not kept; it only makes the project total three.
        p1 = (Long) s.save(a); s.save(b); p3 = (Long) s.save(c);
        v1 = view(s, "v1", a); v2 = view(s, "v2", a); v3 = view(s, "v3", b);
        EnzymeLib l = new EnzymeLib(), empty = new EnzymeLib();
        // Enzymes are added to l's collection before l is saved, so saving l in the same
        // transaction stores the links; e3 is saved without one.
        e1 = enzyme(s, "EcoRI", l); e2 = enzyme(s, "BamHI", l); e3 = enzyme(s, "HindIII", null);
        lib = (Long) s.save(l); emptyLib = (Long) s.save(empty);
        s.getTransaction().commit();
        s.close();
    }

    static long view(Session s, String name, Project p) {
        View v = new View();
        v.setName(name);
        v.setProject(p);
        return (Long) s.save(v);
    }

    static long enzyme(Session s, String name, EnzymeLib lib) {
        Enzyme e = new Enzyme();
        e.setName(name);
        if (lib != null) lib.getEnzymes().add(e);
        return (Long) s.save(e);
    }

    static String serve(MockHttpServletRequest req) throws Exception {
        MockHttpServletResponse resp = new MockHttpServletResponse();
        servlet.service(req, resp);
        // Every answer must be HTTP 200, including ones that report a failure in their body with
        // status -1.
        assertEquals(200, resp.getStatus());
        return resp.getContentAsString();
    }

    // a RestDataSource message (JSON, ' for ") and the "response" of its answer
    static Map ds(String json) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", URI);
        req.setQueryString("isc_dataFormat=json");
        // MockHttpServletRequest does not turn the query string into parameters, so each one is
        // also added explicitly.
        req.addParameter("isc_dataFormat", "json");
        req.setContentType("application/json");
        // Writing JSON with ' spares escaping in the Java strings; a value that itself contains '
        // would be altered too.
        req.setContent(json.replace('\'', '"').getBytes("UTF-8"));
        String out = serve(req);
        assertTrue(out, out.startsWith("//isc_JSONResponseStart-->") && out.endsWith("//isc_JSONResponseEnd"));
        // The answer is wrapped in markers: "//isc_JSONResponseStart-->" is 26 characters and
        // "//isc_JSONResponseEnd" 21, so the substring between them is the JSON object.
        return (Map) ((Map) new JSONParser().parse(out.substring(26, out.length() - 21))).get("response");
    }

    // the show-children RPC: RPCManager.sendRequest with the parent as a form parameter
    static String children(String dsName, long id) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", URI);
        req.setQueryString("isc_rpc=1&isc_v=SC_SNAPSHOT-2010-12-31&isc_xhr=1&isc_tnum=3");
        req.addParameter("isc_rpc", "1");
        req.addParameter("isc_v", "SC_SNAPSHOT-2010-12-31");
        req.addParameter("isc_xhr", "1");
        req.addParameter("isc_tnum", "3");
        // The parent id is sent both as a parameter and in the form body, as in a real form post.
        req.addParameter(dsName, String.valueOf(id));
        req.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        req.setContent((dsName + "=" + id).getBytes("UTF-8"));
        return serve(req);
    }

    /**
     * A set, because the tests do not depend on the order of the fetched records.
     */
    static HashSet ids(List records) {
        HashSet ids = new HashSet();
        for (int i = 0; i < records.size(); i++) ids.add(((Map) records.get(i)).get("id"));
        return ids;
    }

    static Object get(Class c, long id) {
        Session s = HibernateUtil.getSessionFactory().openSession();
        try {
            // Session.get returns null when no row has that id, which removeDeletesTheRecord
            // checks.
            return s.get(c, id);
        } finally {
            s.close();
        }
    }

    static long save(Object o) {
        Session s = HibernateUtil.getSessionFactory().openSession();
        s.beginTransaction();
        long id = (Long) s.save(o);
        s.getTransaction().commit();
        s.close();
        return id;
    }

    @Test
    public void pagedFetchOfProjectsGivesProjectVOs() throws Exception {
        Map r = ds("{'dataSource':'project', 'operationType':'fetch', 'startRow':0, 'endRow':2,"
                + " 'textMatchStyle':'exact', 'componentId':'isc_ListGrid_0', 'data':{}, 'oldValues':null}");
        assertEquals(0L, r.get("status"));
        // Three projects exist; rows 0 to 2 return two of them, and their keys are exactly
        // ProjectVO's five fields.
        assertEquals(3L, r.get("totalRows"));
        assertEquals(2L, r.get("endRow"));
        List data = (List) r.get("data");
        assertEquals(2, data.size());
        assertEquals(new HashSet(Arrays.asList("id", "name", "note", "creatDate", "modifyDate")), ((Map) data.get(0)).keySet());

        r = ds("{'dataSource':'project', 'operationType':'fetch', 'startRow':2, 'endRow':75, 'data':{}}");
        // An endRow of 75 past the end is cut to the row count: only row 2 remains, so endRow is 3
        // with one record.
        assertEquals(3L, r.get("endRow"));
        assertEquals(1, ((List) r.get("data")).size());
    }

    @Test
    public void pagedFetchOfEnzymesGivesEntitiesWithTotals() throws Exception {
        // Rows 1 to 3 of the three enzymes give two records.
        Map r = ds("{'dataSource':'enzyme', 'operationType':'fetch', 'startRow':1, 'endRow':3, 'data':{}}");
        assertEquals(1L, r.get("startRow"));
        assertEquals(3L, r.get("endRow"));
        assertEquals(3L, r.get("totalRows"));
        List data = (List) r.get("data");
        assertEquals(2, data.size());
        Map enzyme = (Map) data.get(0);
        assertTrue(enzyme.get("name") instanceof String);
        assertTrue(enzyme.containsKey("positiveCutSite"));
        assertTrue(enzyme.keySet().toString(), !enzyme.containsKey("enzymeLibs")); // lazy, never loaded
    }

    @Test
    public void addSavesTheRecord() throws Exception {
        Map r = ds("{'dataSource':'vendor', 'operationType':'add', 'data':{'name':'Acme', 'city':'Oslo'}}");
        assertEquals(0L, r.get("status"));
        Map record = (Map) r.get("data");
        long id = (Long) record.get("id");
        assertEquals("Oslo", ((Vendor) get(Vendor.class, id)).getCity());
        // the form keeps the answer and saves it again as an update
        record.put("zip", "0150");
        // The record returned by add, with the generated id and one changed field, is posted as an
        // update with empty oldValues.
        r = ds("{'dataSource':'vendor', 'operationType':'update', 'data':"
                + JSONValue.toJSONString(record).replace('"', '\'') + ", 'oldValues':{}}");
        assertEquals(0L, r.get("status"));
        assertEquals("0150", ((Vendor) get(Vendor.class, id)).getZip());
    }

    @Test
    public void updateOfAFetchedRecordChangesItAndKeepsItsLinks() throws Exception {
        Session s = HibernateUtil.getSessionFactory().openSession();
        s.beginTransaction();
        EnzymeLib l = new EnzymeLib();
        l.setName("Old");
        // e3 belonged to no library, so afterwards it is this library's only child.
        l.getEnzymes().add((Enzyme) s.get(Enzyme.class, e3));
        long id = (Long) s.save(l);
        s.getTransaction().commit();
        s.close();
        // the record as the list shows it, edited in the form and saved
        Map fetched = (Map) ((List) ds("{'dataSource':'enzymeLib', 'operationType':'fetch', 'startRow':0, 'endRow':75,"
                + " 'data':{'id':[" + id + "]}}").get("data")).get(0);
        Map record = new HashMap(fetched);
        record.put("name", "New");
        Map r = ds("{'dataSource':'enzymeLib', 'operationType':'update', 'data':"
                + JSONValue.toJSONString(record).replace('"', '\'') + ", 'oldValues':{}}");
        assertEquals(0L, r.get("status"));
        assertEquals("New", ((Map) r.get("data")).get("name"));
        // children answers each id followed by "=", so dropping every "=" from "17=" leaves only
        // e3's id, showing the update kept the link.
        assertEquals(String.valueOf(e3), children("enzymeLib", id).replace("=", ""));
    }

    @Test
    public void removeDeletesTheRecord() throws Exception {
        Vendor v = new Vendor();
        v.setName("Gone");
        long id = save(v);
        Map r = ds("{'dataSource':'vendor', 'operationType':'remove', 'data':{'id':" + id + "}}");
        assertEquals(0L, r.get("status"));
        assertEquals(id, ((Map) r.get("data")).get("id"));
        assertNull(get(Vendor.class, id));
        // removed again: the lookup finds nothing, the request fails and its session is closed
        Statistics stats = HibernateUtil.getSessionFactory().getStatistics();
        stats.setStatisticsEnabled(true);
        // The number of sessions open but not yet closed, taken before the failing request and
        // compared after it.
        long open = stats.getSessionOpenCount() - stats.getSessionCloseCount();
        try {
            ds("{'dataSource':'vendor', 'operationType':'remove', 'data':{'id':" + id + "}}");
            // fail() throws an AssertionError, which the catch of Exception below does not
            // swallow, so the test fails if the second remove succeeds.
            fail();
        } catch (Exception e) {
        }
        assertEquals(open, stats.getSessionOpenCount() - stats.getSessionCloseCount());
    }

    @Test
    public void fetchByIdListAndByTheFetchButtonsId() throws Exception {
        Map r = ds("{'dataSource':'view', 'operationType':'fetch', 'startRow':0, 'endRow':75, 'data':{'id':[" + v1 + "," + v2 + "]}}");
        assertEquals(new HashSet(Arrays.asList(v1, v2)), ids((List) r.get("data")));
        // the Fetch button sends the form's id as a string
        r = ds("{'dataSource':'view', 'operationType':'fetch', 'startRow':0, 'endRow':75, 'data':{'id':'" + v3 + "'}}");
        assertEquals(new HashSet(Arrays.asList(v3)), ids((List) r.get("data")));
    }

    @Test
    public void showChildrenOfAProjectGivesItsViews() throws Exception {
        String out = children("project", p1);
        assertTrue(out, out.endsWith("="));
        // split drops the trailing empty string, so "5=6=" gives the two ids 5 and 6.
        assertEquals(new HashSet(Arrays.asList(v1 + "", v2 + "")), new HashSet(Arrays.asList(out.split("="))));
    }

    @Test
    public void showChildrenOfALibraryGivesItsItems() throws Exception {
        String out = children("enzymeLib", lib);
        assertEquals(new HashSet(Arrays.asList(e1 + "", e2 + "")), new HashSet(Arrays.asList(out.split("="))));
    }

    @Test
    public void showChildrenAnswersFooForUnknownOrChildless() throws Exception {
        // A project without views, an id that matches no row, an empty library and an unknown name
        // "gel" all get the same answer.
        assertEquals("foo", children("project", p3));
        assertEquals("foo", children("project", 987654));
        assertEquals("foo", children("enzymeLib", emptyLib));
        assertEquals("foo", children("gel", p1));
    }

    @Test
    public void removeWithoutIdAnswersFoo() throws Exception {
        // A remove without an id still reports status 0, with "foo" as its data.
        Map r = ds("{'dataSource':'vendor', 'operationType':'remove', 'data':{}}");
        assertEquals(0L, r.get("status"));
        assertEquals("foo", r.get("data"));
    }

    @Test
    public void unknownOperationTypeFails() throws Exception {
        // An operationType the controller does not handle comes back as status -1 with the type
        // named in the message.
        Map r = ds("{'dataSource':'vendor', 'operationType':'validate', 'data':{'name':'x'}}");
        assertEquals(-1L, r.get("status"));
        assertEquals("Unknown operationType: validate", r.get("data"));
    }
}
