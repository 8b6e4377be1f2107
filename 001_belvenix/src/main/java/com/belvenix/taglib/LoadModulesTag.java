package com.belvenix.taglib;

import javax.servlet.jsp.PageContext;

/**
 * Writes the script tags of the framework modules.
 */
public class LoadModulesTag extends LoadTag {

    public String suffix; // SKELETON

    // SKELETON
    public LoadModulesTag() {
    }

    // SKELETON
    public void outputModules(PageContext pageContext, boolean all) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String addVersion(String url) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
