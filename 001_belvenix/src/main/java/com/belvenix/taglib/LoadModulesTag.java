package com.belvenix.taglib;

import java.io.Writer;

import javax.servlet.jsp.PageContext;

/**
 * Writes the script tags of the framework modules.
 */
public class LoadModulesTag extends LoadTag {

    // The client library's modules, in load order.
    public static final String[] MODULES = {"Core", "Foundation", "Containers", "Grids", "Forms",
        "RichTextEditor", "Calendar", "DataBinding"};

    public String suffix; // added to each file name, e.g. "debug" gives ISC_Core_debug.js

    public LoadModulesTag() {
    }

    // Sets isomorphicDir, then one SCRIPT per module: all of them, or ISC_Core alone.
    public void outputModules(PageContext pageContext, boolean all) throws Exception {
        Writer out = pageContext.getOut();
        String isomorphicURI = getIsomorphicURI();
        out.write("<SCRIPT>window.isomorphicDir='" + isomorphicURI + "';</SCRIPT>\n");
        String ending = (suffix != null ? (suffix.startsWith("_") ? suffix : ("_" + suffix)) : "") + ".js";
        for (int i = 0; i < (all ? MODULES.length : 1); i++)
            out.write("<SCRIPT SRC=" + addVersion(isomorphicURI + "modules/ISC_" + MODULES[i] + ending) + "></SCRIPT>\n");
    }

    // Adds "?isc_version=<loadISC.version>" when that key is configured, so that browsers fetch
    // the files again after the library changes.
    public String addVersion(String url) throws Exception {
        String version = config.getString("loadISC.version");
        return version == null ? url : url + "?isc_version=" + version;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }
    public String getSuffix() {
        return suffix;
    }

}
