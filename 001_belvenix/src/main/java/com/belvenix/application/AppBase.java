package com.belvenix.application;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.servlet.RequestContext;
import java.util.List;
import java.util.Map;

/**
 * An application: builtinApplication, or one defined in <ID>.app.xml; runs operations on the request's DataSource and holds the per-user-type constraints and outputs.
 */
public class AppBase {

    // SKELETON
    public static AppBase findByAppID(String appID) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public DSResponse execute(DSRequest dsRequest, RequestContext context) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Map getOperationsMap() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public List userIsOfTypes() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getConstraintsForUserType(String userType, String operation) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getOutputsForUserType(String userType, String operation) {
        throw new UnsupportedOperationException("SKELETON");
    }

}
