package com.belvenix.rpc;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.servlet.RequestContext;
import java.io.IOException;
import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Reads the requests of one HTTP request from the client and sends their responses.
 */
public class RPCManager {

    // SKELETON
    public RPCManager(HttpServletRequest request, HttpServletResponse response) throws ClientMustResubmitException, IOException {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public List getRequests() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void send(RPCRequest request, RPCResponse response) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void send(DSRequest request, DSResponse response) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public void applyEarlierResponseValues(DSRequest dsRequest) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Boolean getAuthenticated() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public List getUserRoles() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getFromTemplateContext(String name) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public RequestContext getContext() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
