/*
 * STAND-IN, not the real thing: a small working replacement for the assembly module behind
 * com.belvenix.interfaces.IAssembly, which is not served anywhere. It only reads assembly
 * config files into the map LoadAssemblyTag reads; it assembles nothing. Configure it with
 * interfaces.IAssembly=com.belvenix.stubs.FileAssembly. Built into 001_belvenix (a source folder
 * of that module).
 */
package com.belvenix.stubs;

import com.belvenix.interfaces.IAssembly;
import com.belvenix.xml.XML;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class FileAssembly implements IAssembly {

    // assembly URI -> {"components": List of component Maps}
    private Map assemblyConfig = new LinkedHashMap();

    /**
     * Reads a file of the form
     * <assemblies><assembly uri="/all.js"><component type="ds" name="orders"/>...</assembly></assemblies>
     * each component's attributes becoming its Map (type, fileName, name, id, repo).
     */
    public void addConfigFile(String path) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(path)).getDocumentElement();
        for (Iterator i = XML.getElementChildren(root).iterator(); i.hasNext(); ) {
            Element assembly = (Element)i.next();
            List components = new ArrayList();
            for (Iterator j = XML.getElementChildren(assembly).iterator(); j.hasNext(); ) {
                Map component = new LinkedHashMap();
                XML.addAttributesToMap((Element)j.next(), component);
                components.add(component);
            }
            Map config = new HashMap();
            config.put("components", components);
            assemblyConfig.put(assembly.getAttribute("uri"), config);
        }
    }

    public Map getAssemblyConfig() {
        return assemblyConfig;
    }
}
