package com.belvenix.taglib;

import com.belvenix.store.DataStructCache;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

/**
 * Writes a UI definition, the component XML file <name>.ui.xml in the folder project.ui, as JS.
 */
public class LoadUITag {

    public static void outputJS(String name, PageContext pageContext) throws Exception {
        String uiFile = DataStructCache.getInstanceFile(name, "ui", "UI");
        if (uiFile == null)
            throw new JspException("Unable to locate file for UI: " + name);
        WidgetXMLTag.parseAndOutputErrors(uiFile, pageContext.getOut(), pageContext);
    }

}
