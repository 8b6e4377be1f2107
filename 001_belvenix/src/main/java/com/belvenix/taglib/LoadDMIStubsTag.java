/*
 * Writes one isc.DMI.bind call per server object listed in the rpcBindings of an app's
 * configuration, so client code gets stubs for that object's visible methods. The app ID comes
 * from the ID or name attribute, and RPCDMI.loadAppConfig supplies the config map. A missing
 * config or missing rpcBindings ends the tag with an error. Any failure is logged and rethrown as
 * a JspException with the stack trace.
 */
package com.belvenix.taglib;

import com.belvenix.js.JSTranslater;
import com.belvenix.log.Logger;
import com.belvenix.rpc.RPCDMI;
import com.belvenix.util.DataTools;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

/**
 * Outputs DMI binding stubs for the server objects declared in an app's rpcBindings.
 */
public class LoadDMIStubsTag extends BaseTag {
    public String ID; //         App ID

    // Called at start of tag, before body.
    public int doStartTag() throws JspException {
        init();

        if (log == null) log = new Logger(LoadAppTag.class.getName());

        try {
            String appID = getID();
            if (appID == null) throw new JspException("DMI App ID not set in tag - unable to proceed.");
            
            Map appConfig = RPCDMI.loadAppConfig(appID);
            if (appConfig == null)
                throw new Exception("Unable to locate "+appID+".app.xml - check to make sure it's in " + webRoot + "/shared/app");
            List rpcBindings = (List)appConfig.get("rpcBindings");
            if (rpcBindings == null)
                throw new Exception(appID + ".app.xml does not define any rpcBindings - please add an <rpcBindings> section to the file");

            Writer out = pageContext.getOut();
            JSTranslater jsTrans = new JSTranslater();
            Iterator i = rpcBindings.iterator();
            while (i.hasNext()) {
                Map serverObject = (Map)i.next();
                String soID = (String)serverObject.get("ID");
                // The object is identified by ID, else by className; only the part after the last
                // dot is kept, so "pkg.sub.Orders" becomes "Orders", while a name without a dot is
                // used unchanged.
                if (soID == null) soID = (String)serverObject.get("className");
                if (soID == null) throw new Exception(appID + ".app.xml contains a ServerObject block with no ID or className - please fix this.");
                int dotIndex = soID.lastIndexOf(".");
                if (dotIndex != -1) soID = soID.substring(dotIndex + 1);
                List visibleMethods = (List)serverObject.get("visibleMethods");
                // Objects without visibleMethods are skipped with a warning rather than failing
                // the whole tag.
                if (visibleMethods == null) {
                    log.warn(appID + ".app.xml contains a ServerObject block with no <visibleMethods> - skipping.");
                    continue;
                }
                List methodNames = new ArrayList();
                Iterator j = visibleMethods.iterator();
                while (j.hasNext()) {
                    Map method = (Map)j.next();
                    // Only the name of each visible method is collected; a method entry without a
                    // name adds null to the list.
                    methodNames.add(method.get("name"));
                }
                // For app "myApp" and object "Orders", the line reads
                // isc.DMI.bind('myApp','Orders', followed by the translated name list and ");".
                out.write("isc.DMI.bind('" + getID() + "','" + soID + "',");
                jsTrans.toJS(methodNames, out);
                out.write(");\n");
            }
        } catch (Throwable t) {
            log.error("Exception while attempting to process a loadApp tag.", t);
            throw new JspException(DataTools.getStackTrace(t));
        }
        return SKIP_BODY;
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

    public LoadDMIStubsTag() {
        initFields();
    }
}
