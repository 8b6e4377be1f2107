/*
 * Emits an assembly into the page in one of two ways, chosen by the assemble attribute, which
 * defaults to true. When true, a single SCRIPT tag pointing at the assembly URI is written. When
 * false, the tag finds the assembly's config file and registers it with the IAssembly
 * implementation loaded by name. It then looks up the URI's entry in the resulting config and
 * writes each listed component in order, handing data source, app and UI components to the static
 * outputJS methods of their own tags. Every failure is logged and rethrown as a JspException
 * carrying the stack trace.
 */
package com.belvenix.taglib;

import com.belvenix.interfaces.IAssembly;
import com.belvenix.interfaces.InterfaceProvider;
import com.belvenix.io.ISCFile;
import com.belvenix.js.JSSyntaxScanner;
import com.belvenix.util.DataTools;
import com.belvenix.util.IOUtil;

import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

/**
 * Outputs JS to include an assembly URI if assemble=true (the default),  or dump the
 * contents of an assembly URI if assemble=false.  Allows in-place turning on and off
 * of assembly support on a per-file basis.
 */
public class LoadAssemblyTag extends LoadTag {

    public String uri;
    public Boolean assemble;

    // Called at start of tag, before body.
    public int doStartTag() throws JspException {
        init();

        try {
            if (uri == null) throw new JspException("uri not set in tag - unable to proceed.");

            IAssembly assembly = null;
            try {
                // The implementation is found by interface name at run time; a load failure is
                // logged with a classpath hint, rethrown, and then wrapped by the outer catch.
                assembly = (IAssembly)InterfaceProvider.load("IAssembly");
            } catch (Exception e) {
                log.error("Use of the loadAssembly tag request the Network Performance Module. Please make sure isomorphic_assembly.jar is in your CLASSPATH");
                // rethrow exception
                throw e;
            }

            Writer out = pageContext.getOut();
            if (assemble == false) {
                log.warn("processing non-assembled config");
                // First source for the config file location: the configFile init parameter of the
                // web context that serves the URI, if the container exposes that context.
                ServletContext sContext = pageContext.getServletContext().getContext(uri);
                String configFile = null;
                if (sContext != null) {
                    configFile = sContext.getInitParameter("configFile");
                }
                if (configFile == null) {
                    log.warn("Unable to obtain configuration context for assembly URI: " + uri + " - trying include() mechanism instead.");
                    // time to try include()-ing the URI, which will set isc_fa_configFile to the right value
                    RequestDispatcher dispatcher = pageContext.getServletContext().getRequestDispatcher(uri);
                    if (dispatcher != null) {
                        ServletRequest request = pageContext.getRequest();
                        request.setAttribute("isc_fa_configOnly", new Boolean(true));
                        dispatcher.include(request, pageContext.getResponse());
                        configFile = (String)request.getAttribute("isc_fa_configFile");
                    } else {
                        log.warn("Unable to obtain RequestDispatcher for assembly URI: " + uri + ".  If you have a configFile location configured that is not the standard /isomorphicConfig/fileAssembly.xml, it will not be loaded.");
                    }
                }
                if (configFile != null) {
                    log.info("Found config file: " + configFile);
                    // The config path is appended to the web root with no separator, so it needs
                    // its own leading slash.
                    if (configFile != null) assembly.addConfigFile(config.getPath("webRoot") + configFile);
                }
                Map assemblyConfig = assembly.getAssemblyConfig();
                // The assembly config maps each URI to its own block; a URI missing from it is a
                // hard error.
                Map myConfig = (Map)assemblyConfig.get(uri);
                if (myConfig == null) {
                    String error = "Unable to locate assembly URI: " + uri + " in assembly config.";
                    log.error(error);
                    throw new Exception(error);
                }
                out.write("<!-- Start assembly: " + uri + " -->\n");
                List components = (List)myConfig.get("components");
                // write out each component of the assembly
                Iterator i = components.iterator();
                while (i.hasNext()) {
                    Map componentData = (Map)i.next();
                    String type = (String)componentData.get("type");
                    if (type == null)
                        throw new Exception("Component has no type: " + componentData);
                    String fileName = null;
                    if (type.equals("file")) {
                        fileName = (String)componentData.get("fileName");
                        if (fileName == null)
                            throw new Exception("Can't find a 'fileName' attribute on assembly component with config block: " +
                                DataTools.prettyPrint(componentData) + " for Assembly URI" + uri);
                        // The file under the web root is read and scanned first, so a read or scan
                        // exception stops the tag before its SCRIPT SRC is written. The SRC is the
                        // Isomorphic URI, then "..", then the file name.
                        String absFileName = webRoot + '/' + fileName;
                        JSSyntaxScanner ss = new JSSyntaxScanner();
                        String text = IOUtil.inputStreamToString(new ISCFile(absFileName).getInputStream());
                        ss.scanJS(text, absFileName);
                        out.write("<SCRIPT SRC='" + getIsomorphicURI() + ".." + fileName + "'></SCRIPT>\n");
                    } else {
                        // Every other type is inlined between SCRIPT tags; the opening tag is
                        // written before the type is checked, and an unsupported type then throws.
                        out.write("<SCRIPT>\n");
                        if (type.equals("jsFileList") || type.equals("jsModule")) {
                            throw new Exception("Assembler component of type: " + type + " is not supported by loadAssembly tag (while processing assembly URI:" + uri);
                        } else if (type.equals("xmlFile")) {
                            fileName = (String)componentData.get("fileName");
                            // An xmlFile component may give its path as fileName or, failing that,
                            // as name; the path is taken relative to the web root.
                            if (fileName == null) fileName = (String)componentData.get("name");
                            WidgetXMLTag.parseAndOutputErrors(webRoot + '/' + fileName, pageContext.getOut(), pageContext);
                        } else if (type.equals("datasource") || type.equals("ds")) {
                            String dsName = (String)componentData.get("name");
                            // Data source, app and UI components take their name from name, then
                            // id, and reuse the output code of their own tags; repo may be null,
                            // in which case LoadDSTag uses the default data source lookup.
                            if (dsName == null) dsName = (String)componentData.get("id");
                            String repo = (String)componentData.get("repo");
                            LoadDSTag.outputJS(dsName, repo, pageContext);
                        } else if (type.equals("app")) {
                            String appName = (String)componentData.get("name");
                            if (appName == null) appName = (String)componentData.get("id");
                            LoadAppTag.outputJS(appName, pageContext);
                        } else if (type.equals("ui")) {
                            String uiName = (String)componentData.get("name");
                            if (uiName == null) uiName = (String)componentData.get("id");
                            LoadUITag.outputJS(uiName, pageContext);
                        } else {
                            throw new Exception("Assembler component of type: " + type + " is not supported by loadAssembly tag (while processing assembly URI:" + uri);
                        }
                        out.write("</SCRIPT>\n");
                    }
                }
                out.write("<!-- End assembly: " + uri + " -->\n");
            } else {
                // Default path: only reference the assembly URI, resolved against the Isomorphic
                // URI the same way as file components.
                out.write("<SCRIPT SRC='" + getIsomorphicURI() + ".." + uri + "'></SCRIPT>\n");
            }
        } catch (Throwable t) {
            log.error("Exception while attempting to process a loadAssembly tag.", t);
            throw new JspException(DataTools.getStackTrace(t));
        }

        return SKIP_BODY;
    }


    //  Setters (and getters) for class level properties
    //----------------------------------------------------------------------------------------


    public void setURI(String value) {
        uri = value;
    }

    public String getURI() {
        return uri;
    }

    public void setAssemble(String value) {
        // Boolean.valueOf yields true only for "true" in any letter case, so any other text,
        // including a misspelling, turns assembly off.
        assemble = Boolean.valueOf(value);
    }

    public String getAssemble() {
        return assemble.toString();
    }

    private final void initFields() {
        uri = null;
        assemble = new Boolean(true);
    }

    public LoadAssemblyTag() {
        initFields();
    }
}
