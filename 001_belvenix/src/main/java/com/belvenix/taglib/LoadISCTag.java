/*
 * Writes the script tags that load the framework and then its skin, at most once per request.
 * doStartTag guards against a second use and optionally turns off simple names. It then either
 * defers to the inherited module loader, when loadISC.useModules is true in the config, or writes
 * the isomorphicDir setting and a single rollup script. Finally it hands skin output to
 * LoadSkinTag.
 */
package com.belvenix.taglib;

import com.belvenix.util.DataTools;

import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Shorthand for writing out ISC itself and its skin.
 */
public class LoadISCTag extends LoadModulesTag {

    public String skin;    //    The name of the skin
    public String skinDir; //    The skin directory
    public Boolean useSimpleNames;


    // Called at start of tag, before body.
    public int doStartTag() throws JspException {
        init();

        try {
            Writer out = pageContext.getOut();
            String isomorphicURI = getIsomorphicURI();
            HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
            // The request attribute marks the first use, so a second tag in the same request, such
            // as one from an included page, throws.
            if (request.getAttribute("isc_loadISCTag") != null)
                throw new Exception("Multiple loadISC tags on page - not allowed (check your jsp includes).");
            request.setAttribute("isc_loadISCTag", new Object());
            // The flag defaults to true; only an attribute value other than "true" writes this
            // setting.
            if (useSimpleNames == false) {
                out.write("<SCRIPT>window.isc_useSimpleNames = false;</SCRIPT>\n");
            }
            if (config.getBoolean("loadISC.useModules", false)) {
                // use module loader
                outputModules(pageContext, true);
            } else {
                // Use the rollup file, with the optional suffix appended to its name.
                out.write("<SCRIPT>window.isomorphicDir='" + isomorphicURI  + "';</SCRIPT>\n");
                // The suffix gets one leading underscore if it lacks one: "debug" and "_debug"
                // both give system/Isomorphic_SmartClient_debug.js, and a null suffix gives the
                // plain name. addVersion then processes the whole path.
                out.write("<SCRIPT SRC=" + addVersion(isomorphicURI + "system/Isomorphic_SmartClient" + 
                       (suffix != null ? (suffix.startsWith("_") ? suffix : ("_" + suffix)) : "") + ".js") + "></SCRIPT>\n");
            }
			LoadSkinTag.outputSkin(out, skin, skinDir, this);

        } catch (Throwable t) {
            log.error("Exception while attempting to process a loadISC tag.", t);
            throw new JspException(DataTools.getStackTrace(t));
        }
        return SKIP_BODY;
    }


    //  Setters (and getters) for class level properties
    //----------------------------------------------------------------------------------------

    public void setSkin(String skin) {
        this.skin = skin;
    }
    public String getSkin() {
        return skin;
    }

    public void setSkinDir(String skinDir) {
        this.skinDir = skinDir;
    }
    public String getSkinDir() {
        return skinDir;
    }

    public void setUseSimpleNames(String useSimpleNames) {
        this.useSimpleNames = Boolean.valueOf(useSimpleNames);
    }
    public String getUseSimpleNames() {
        return useSimpleNames.toString();
    }

    private final void initFields() {
        skin = null;
        skinDir = null;
        useSimpleNames = new Boolean(true);
    }

    public LoadISCTag() {
        initFields();
    }
}
