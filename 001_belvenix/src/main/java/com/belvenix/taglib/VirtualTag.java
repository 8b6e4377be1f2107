package com.belvenix.taglib;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Base of the tags whose output can be virtualized: a tag with virtualize="true" stands for a
 * definition that the page already holds (written earlier in the same request by a tag or an
 * assembly), e.g. in a JSP fragment that needs a DataSource its including page loads.
 */
public class VirtualTag extends BaseTag {

    public boolean virtualize;

    public VirtualTag() {
    }

    // Notes in the request that the page now holds the definition <name>:<ID>.
    public static void written(PageContext pageContext, String name, String ID) {
        ServletRequest request = pageContext.getRequest();
        Set written = (Set)request.getAttribute("isc_written");
        if (written == null) request.setAttribute("isc_written", written = new HashSet());
        written.add(name + ":" + ID);
    }

    // Writes nothing; fails unless each of the comma-separated IDs was written before.
    public int virtualizeTag(String name, String ID) throws Exception {
        Set written = (Set)pageContext.getRequest().getAttribute("isc_written");
        String[] IDs = ID.split(",");
        for (int i = 0; i < IDs.length; i++) {
            if (written == null || !written.contains(name + ":" + IDs[i].trim()))
                throw new JspException("virtualized " + name + " " + IDs[i].trim() + " is not loaded earlier on this page");
        }
        return SKIP_BODY;
    }

    public void setVirtualize(String virtualize) {
        this.virtualize = Boolean.valueOf(virtualize).booleanValue();
    }
    public String getVirtualize() {
        return String.valueOf(virtualize);
    }

}
