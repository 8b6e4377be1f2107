/*
 * Holds the request, response and servlet context of the current call, with the request wrapped as
 * ISCHttpServletRequest.
 */
package com.belvenix.servlet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet objects of the current request.
 */
public class RequestContext {

    public ISCHttpServletRequest request;
    public HttpServletResponse response;
    public ServletContext servletContext;

    public RequestContext(HttpServletRequest request, HttpServletResponse response) {
        // An already wrapped request is reused, so its parsed multipart items are not read a
        // second time.
        this.request = request instanceof ISCHttpServletRequest ? (ISCHttpServletRequest) request
                                                                : new ISCHttpServletRequest(request);
        this.response = response;
        this.servletContext = request.getServletContext();
    }
}
