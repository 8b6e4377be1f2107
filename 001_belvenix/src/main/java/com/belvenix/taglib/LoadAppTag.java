/*
 * Writes the client-side definition of an app, looked up by ID, into the page. doStartTag checks
 * the ID. It then either hands the tag to virtualizeTag, when the inherited virtualize flag is
 * set, or calls the static outputJS, which other tags can also call directly. outputJS resolves
 * the ID to a file, parses that file into the page output and records the app as written for the
 * page.
 */
package com.belvenix.taglib;

import com.belvenix.log.Logger;
import com.belvenix.store.DataStructCache;
import com.belvenix.util.DataTools;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Load a SmartClient widgets defined via an IApp definition.
 */
public class LoadAppTag extends VirtualTag {

    public String ID; //         App ID

    // Called at start of tag, before body.
    public int doStartTag() throws JspException {
        init();

        if (log == null) log = new Logger(LoadAppTag.class.getName());

        try {
            // Thrown inside the try, so it is logged and rewrapped like any other failure.
            if (ID == null) throw new JspException("App ID not set in tag - unable to proceed.");
            
            if (virtualize)
                return virtualizeTag("app", ID);

            outputJS(ID, pageContext);

        } catch (Throwable t) {
            log.error("Exception while attempting to process a loadApp tag.", t);
            throw new JspException(DataTools.getStackTrace(t));
        }
        return SKIP_BODY;
    }

    public static void outputJS(String ID, PageContext pageContext)
        throws Exception
    {
        String appFile = 
				 DataStructCache.getInstanceFile(ID,"apps","App"); 

        if (appFile == null)
            throw new JspException("Unable to locate file for ID: "+ID);

        WidgetXMLTag.parseAndOutputErrors(appFile, pageContext.getOut(), pageContext);
        // Records the ID under the "app" kind in the page context, and only after parsing has
        // succeeded.
        VirtualTag.written(pageContext, "app", ID);
    }



    //  Setters and getters
    //-----------------------------------------------------------------
   
    public void setID(String ID) {
        this.ID = ID;
    }
    public String getID() {
        return ID;
    }

    public void setName(String name) {
        this.ID = name;
    }
    public String getName() {
        return ID;
    }

    private final void initFields() {
        ID = null;
    }

    public LoadAppTag() {
        initFields();
    }
}
