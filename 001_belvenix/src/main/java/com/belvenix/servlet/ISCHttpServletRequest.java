package com.belvenix.servlet;

import java.util.List;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The request type of RequestContext.request: the servlet request plus query parameters and multipart uploads.
 */
public class ISCHttpServletRequest extends HttpServletRequestWrapper {

    public ISCHttpServletRequest(HttpServletRequest request) {
        super(request);
    }

    // SKELETON
    public boolean isMultipart() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getQueryParameter(String name) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public ISCFileItem getUploadedFile(String fieldName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getUploadedFile(String fieldName, List errors) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
