package com.belvenix.taglib;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the tags that load framework files.
 */
public class LoadTag extends BaseTag {

    public LoadTag() {
    }

    // URL of the client library's folder: "<context path>/isomorphic/"
    public String getIsomorphicURI() throws Exception {
        return ((HttpServletRequest)pageContext.getRequest()).getContextPath() + "/isomorphic/";
    }

}
