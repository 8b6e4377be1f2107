/*
 * Checks JSTranslater's output for plain values, dates, a map that contains itself and a
 * DataSource. It also checks what RPCManager derives from a mock JSON POST: whether the servlet
 * user is authenticated, which roles the user holds, and the template context it carries from an
 * earlier response to a later request.
 */
package com.belvenix.rpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.datasource.DataSourceManager;
import com.belvenix.js.JSTranslater;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * JSTranslater's JS and JSON forms; what RPCManager gives the framework besides the requests:
 * the user and roles of the servlet request and the transaction's template context.
 */
public class RpcTransportTest {

    @Test
    public void translatesValuesAndDataSources() throws Exception {
        Map m = new LinkedHashMap();
        m.put("text", "say \"hi\"\n</script>");
        m.put("when", new Date(86400000L));
        m.put("list", Arrays.asList(new Object[] {Integer.valueOf(1), null, Boolean.TRUE, new int[] {2, 3}}));
        // Because the map holds itself, the expected output writes null at the second visit
        // instead of recursing.
        m.put("self", m); // an object met again inside itself
        // Quotes and the newline are escaped, the "/" of </script> is escaped as well, and the
        // Date is written as a new Date call with its milliseconds.
        assertEquals("{\"text\":\"say \\\"hi\\\"\\n<\\/script>\",\"when\":new Date(86400000),"
                + "\"list\":[1,null,true,[2,3]],\"self\":null}", JSTranslater.instance().toJS(m));
        StringWriter json = new StringWriter();
        JSTranslater.get().toJSON(new Date(86400000L), json);
        // 86400000 ms is exactly one day after the epoch, so the JSON text is 1970-01-02T00:00:00
        // when written in UTC.
        assertEquals("\"1970-01-02T00:00:00\"", json.toString());
        StringWriter var = new StringWriter();
        new JSTranslater().toJSVariable("a'b", "msg", var);
        // The single quote is left alone because the value is written in double quotes.
        assertEquals("var msg = \"a'b\";\n", var.toString());

        String ds = JSTranslater.get().toJS(DataSourceManager.getDataSource("rpcThing"));
        assertTrue(ds, ds.startsWith("isc.DataSource.create({") && ds.endsWith("})"));
        assertTrue(ds, ds.indexOf("\"rpcThing\"") > 0 && ds.indexOf("\"label\"") > 0);
    }

    /**
     * Builds a POST whose JSON body holds one fetch on rpcThing; passing null for the user and
     * role gives an anonymous request.
     */
    static RPCManager rpc(String user, String role) throws Exception {
        MockHttpServletRequest req = new MockHttpServletRequest("POST", "/app/x.rpc");
        req.setRemoteUser(user);
        if (role != null) req.addUserRole(role);
        req.setContentType("application/json");
        req.setContent("{\"dataSource\":\"rpcThing\", \"operationType\":\"fetch\", \"data\":{}}".getBytes("UTF-8"));
        return new RPCManager(req, new MockHttpServletResponse());
    }

    @Test
    public void userRolesAndTemplateContext() throws Exception {
        RPCManager rpc = rpc("ann", "admin");
        assertEquals(Boolean.TRUE, rpc.getAuthenticated());
        DSRequest first = (DSRequest) rpc.getRequests().get(0);
        assertTrue(first.isUserInRole("admin"));
        // Ann holds only admin, so a comma list that also names boss does not pass.
        assertFalse(first.isUserInRole("admin, boss"));
        assertEquals(Boolean.FALSE, rpc(null, null).getAuthenticated());

        assertTrue(rpc.getFromTemplateContext("transactionDate") instanceof Date);
        DSResponse response = new DSResponse();
        response.setData(Arrays.asList(new Object[] {"row"}));
        // send records this response against the request's DataSource, rpcThing.
        rpc.send(first, response);
        DSRequest later = new DSRequest("rpcOther", "fetch", rpc);
        rpc.applyEarlierResponseValues(later);
        // Earlier response data reaches the later request under responseData, keyed by the
        // DataSource ID of the earlier request.
        assertEquals(response.getData(), ((Map) later.getTemplateContext().get("responseData")).get("rpcThing"));
        assertEquals(rpc.getFromTemplateContext("transactionDate"), later.getTemplateContext().get("transactionDate"));
    }
}
