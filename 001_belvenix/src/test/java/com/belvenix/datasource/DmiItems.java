package com.belvenix.datasource;

import com.belvenix.log.Logger;
import com.belvenix.util.IOUtil;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

// dmi tests: the serverObject of dmiItem and dmiFile
public class DmiItems {

    public String via = "new"; // "spring" for the bean the Spring context makes

    // parameters filled by type; the rows of the SQL fetch, each marked with what was passed
    public DSResponse fetch(DSRequest req, Map criteria, DataSource ds, Connection conn, Logger log) throws Exception {
        DSResponse response = req.execute();
        for (Iterator i = ((List) response.getData()).iterator(); i.hasNext(); ) {
            ((Map) i.next()).put("via", via + ":" + ds.getID() + ":" + (conn != null) + ":" + (log != null) + ":" + (criteria == req.getCriteria()));
        }
        return response;
    }

    // the values arrive as a bean; the name is stored upper-cased
    public Object add(DmiItem item, DSRequest req) throws Exception {
        req.getValues().put("name", item.getName().toUpperCase() + item.getQty());
        return req.execute().getData();
    }

    public String byArgs(String name, DSRequest req) {
        return name + "@" + req.getOperationId();
    }

    // server code has no servlet request, so no session
    public String session(HttpSession session) {
        return "session " + session;
    }

    // the title names the binary field uploaded
    public Map upload(DSRequest req) throws Exception {
        Map result = new HashMap(req.getValues());
        result.put("content", IOUtil.inputStreamToString(req.getUploadedFile((String) req.getValues().get("title")).getInputStream()));
        return result;
    }
}
