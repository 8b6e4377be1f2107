package com.belvenix.servlet;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet objects of the current request.
 */
public class RequestContext {

    public ISCHttpServletRequest request; // SKELETON

    public HttpServletResponse response; // SKELETON

    public ServletContext servletContext; // SKELETON

}
