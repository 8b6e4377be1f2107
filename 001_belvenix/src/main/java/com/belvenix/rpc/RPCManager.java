package com.belvenix.rpc;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.js.JSTranslater;
import com.belvenix.servlet.RequestContext;
import com.belvenix.util.IOUtil;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reads the requests of one HTTP request from the client and sends their responses.
 * A DataSource request is the client's RestDataSource JSON message (dataProtocol postMessage,
 * dataFormat json) in the request body, answered with the JSON response that RestDataSource
 * reads. A plain RPC from the client's RPCManager.sendRequest is marked isc_rpc=1 and carries
 * its data as form parameters; its response is the data as text, which the client hands to the
 * callback as it is.
 */
public class RPCManager {

    private RequestContext context;
    private List requests = new ArrayList();
    // transactionDate, and responseData: the data last sent for each DataSource in this transaction
    private Map templateContext = new HashMap();
    private Map responseData = new HashMap();

    public RPCManager(HttpServletRequest request, HttpServletResponse response) throws ClientMustResubmitException, IOException {
        context = new RequestContext(request, response);
        templateContext.put("transactionDate", new Date());
        templateContext.put("responseData", responseData);
        if (request.getParameter("isc_rpc") != null) {
            Map data = new LinkedHashMap();
            for (Enumeration e = request.getParameterNames(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                if (!name.startsWith("isc_")) data.put(name, request.getParameter(name));
            }
            requests.add(new RPCRequest(data));
            return;
        }
        String body = IOUtil.inputStreamToString(request.getInputStream());
        Object message;
        try {
            message = new JSONParser().parse(body);
        } catch (ParseException e) {
            throw new ClientMustResubmitException("Unreadable request to " + request.getRequestURI() + ": " + e + " in: " + body);
        }
        if (!(message instanceof Map)) {
            throw new ClientMustResubmitException("No DataSource request in the request to " + request.getRequestURI() + ": " + body);
        }
        try {
            requests.add(toDSRequest((Map) message));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Can't build the DSRequest for " + body, e);
        }
    }

    // the message's dataSource and operationType become the operationConfig, its data the values
    // (add, update) or the criteria; startRow, endRow, sortBy, oldValues... are read as they are
    private DSRequest toDSRequest(Map message) throws Exception {
        Map requestData = new HashMap(message);
        String dataSource = (String) message.get("dataSource");
        String operationType = (String) message.get("operationType");
        Map operationConfig = new HashMap();
        operationConfig.put("dataSource", dataSource);
        operationConfig.put("operationType", operationType);
        requestData.put("operationConfig", operationConfig);
        String operationId = (String) message.get("operationId");
        requestData.put("operation", operationId != null ? operationId : dataSource + "_" + operationType);
        Object data = requestData.remove("data");
        if (data != null) {
            boolean values = "add".equals(operationType) || "update".equals(operationType);
            requestData.put(values ? "values" : "criteria", data);
        }
        DSRequest dsRequest = new DSRequest(requestData, context);
        dsRequest.setRPCManager(this);
        return dsRequest;
    }

    public List getRequests() {
        return requests;
    }

    public void send(RPCRequest request, RPCResponse response) throws Exception {
        HttpServletResponse out = context.response;
        out.setContentType("text/plain; charset=UTF-8");
        Writer writer = out.getWriter();
        Object data = response.getData();
        if (data instanceof String) writer.write((String) data);
        else if (data != null) JSTranslater.get().toJSON(data, writer);
        writer.flush();
    }

    public void send(DSRequest request, DSResponse response) throws Exception {
        if (request.getDataSourceName() != null) responseData.put(request.getDataSourceName(), response.getData());
        Map result = new LinkedHashMap();
        result.put("status", Integer.valueOf(response.getStatus()));
        if (response.getStartRow() != -1) result.put("startRow", Long.valueOf(response.getStartRow()));
        if (response.getEndRow() != -1) result.put("endRow", Long.valueOf(response.getEndRow()));
        if (response.getTotalRows() != -1) result.put("totalRows", Long.valueOf(response.getTotalRows()));
        if (response.getErrors() != null) result.put("errors", response.getErrors());
        result.put("data", response.getData());
        Map message = new HashMap();
        message.put("response", result);

        HttpServletResponse out = context.response;
        out.setContentType("text/plain; charset=UTF-8");
        Writer writer = out.getWriter();
        writer.write("//isc_JSONResponseStart-->");
        JSTranslater.get().toJSON(message, writer);
        writer.write("//isc_JSONResponseEnd");
        writer.flush();
    }

    /**
     * Gives a request of this transaction the transaction's template context: transactionDate and
     * responseData (the data of the responses already sent, by DataSource name), which the
     * DataSource's templates read.
     */
    public void applyEarlierResponseValues(DSRequest dsRequest) throws Exception {
        for (Iterator i = templateContext.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            dsRequest.addToTemplateContext((String) entry.getKey(), entry.getValue());
        }
    }

    public Boolean getAuthenticated() {
        return Boolean.valueOf(context.request.getRemoteUser() != null);
    }

    /**
     * The user's roles as the servlet container knows them: contains() asks the request's
     * isUserInRole, so containsAll tells whether the user holds every role asked for.
     */
    public List getUserRoles() {
        final HttpServletRequest request = context.request;
        return new ArrayList() {
            public boolean contains(Object role) {
                return role != null && request.isUserInRole(role.toString());
            }
        };
    }

    public Object getFromTemplateContext(String name) {
        return templateContext.get(name);
    }

    public RequestContext getContext() {
        return context;
    }

}
