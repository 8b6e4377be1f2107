package com.belvenix.application;

import com.belvenix.base.Config;
import com.belvenix.base.Reflection;
import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.datasource.DataSource;
import com.belvenix.servlet.RequestContext;
import com.belvenix.util.DataTools;
import com.belvenix.xml.XML;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.w3c.dom.Element;

/**
 * An application: builtinApplication, or one defined in <ID>.app.xml; runs operations on the request's DataSource and holds the per-user-type constraints and outputs.
 * <p>
 * An <ID>.app.xml lies in the folder that config project.apps names:
 * <pre>
 * &lt;Application ID="shop" className="optional AppBase subclass"&gt;
 *   &lt;operations&gt;
 *     &lt;operation ID="itemList" dataSource="item" type="fetch" sortBy="name" batchSize="50"/&gt;
 *   &lt;/operations&gt;
 *   &lt;userTypes&gt;   (a user is of the type whose ID names a role he is in; "*" is everyone)
 *     &lt;userType ID="guest"&gt;
 *       &lt;operations&gt;&lt;operation ID="itemList" outputs="name,price" constraints="..."/&gt;&lt;/operations&gt;
 *     &lt;/userType&gt;
 *   &lt;/userTypes&gt;
 *   &lt;rpcBindings&gt;
 *     &lt;ServerObject ID="Orders" className="com.acme.Orders"&gt;
 *       &lt;visibleMethods&gt;&lt;method name="place"/&gt;&lt;/visibleMethods&gt;
 *     &lt;/ServerObject&gt;
 *   &lt;/rpcBindings&gt;
 * &lt;/Application&gt;
 * </pre>
 */
public class AppBase {

    // elements whose children form a List
    private static final List LIST_ELEMENTS = Arrays.asList(new String[] {"operations", "userTypes", "rpcBindings", "visibleMethods"});

    private static Map apps = new HashMap();

    protected String appID;
    protected Map appConfig;
    protected Map operations;

    public static AppBase findByAppID(String appID) throws Exception {
        if (appID == null) appID = DSRequest.BUILTIN_APPLICATION;
        synchronized (apps) {
            AppBase app = (AppBase) apps.get(appID);
            if (app != null) return app;
            Map appConfig = loadAppConfig(appID);
            if (appConfig == null) {
                if (!DSRequest.BUILTIN_APPLICATION.equals(appID)) {
                    throw new Exception("No application " + appID + ": " + appFile(appID) + " not found");
                }
                appConfig = new HashMap();
            }
            String className = (String) appConfig.get("className");
            app = className == null ? new AppBase() : (AppBase) Reflection.classForName(className).getDeclaredConstructor().newInstance();
            app.appID = appID;
            app.appConfig = appConfig;
            app.operations = byID(appConfig.get("operations"));
            apps.put(appID, app);
            return app;
        }
    }

    /**
     * The definition in <ID>.app.xml as a Map (attributes and child elements; operations,
     * userTypes, rpcBindings and visibleMethods as Lists), or null when there is no such file.
     */
    public static Map loadAppConfig(String appID) throws Exception {
        File file = appFile(appID);
        if (file == null || !file.isFile()) return null;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        Element root = factory.newDocumentBuilder().parse(file).getDocumentElement();
        Object appConfig = toConfig(root);
        return appConfig instanceof Map ? (Map) appConfig : new HashMap();
    }

    private static File appFile(String appID) {
        String dir = Config.getGlobal().getPath("project.apps");
        return dir == null ? null : new File(dir, appID + ".app.xml");
    }

    private static Object toConfig(Element element) {
        List children = XML.getElementChildren(element);
        if (LIST_ELEMENTS.contains(element.getTagName())) {
            List list = new ArrayList();
            for (Iterator i = children.iterator(); i.hasNext(); ) list.add(toConfig((Element) i.next()));
            return list;
        }
        if (children.isEmpty() && element.getAttributes().getLength() == 0) return XML.toSimpleValue(element);
        Map map = new LinkedHashMap();
        XML.addAttributesToMap(element, map);
        for (Iterator i = children.iterator(); i.hasNext(); ) {
            Element child = (Element) i.next();
            DataTools.putCombinedList(map, child.getTagName(), toConfig(child));
        }
        return map;
    }

    // a List of Maps with an ID each, as a Map of ID to entry
    private static Map byID(Object entries) {
        Map map = new LinkedHashMap();
        if (!(entries instanceof List)) return map;
        for (Iterator i = ((List) entries).iterator(); i.hasNext(); ) {
            Object entry = i.next();
            if (entry instanceof Map && ((Map) entry).get("ID") != null) map.put(((Map) entry).get("ID"), entry);
        }
        return map;
    }

    /**
     * Runs the operation on the request's DataSource, after validating its values unless the
     * request has been validated already.
     */
    public DSResponse execute(DSRequest dsRequest, RequestContext context) throws Exception {
        DataSource ds = dsRequest.getDataSource();
        if (ds == null) {
            throw new Exception("Operation " + dsRequest.getOperation() + " of application " + appID + " names no DataSource that can be found ("
                    + dsRequest.getDataSourceName() + ")");
        }
        if (!dsRequest.getBeenThroughValidation()) {
            dsRequest.setBeenThroughValidation(true);
            DSResponse invalid = ds.validateDSRequest(dsRequest);
            if (invalid != null) return invalid;
        }
        return ds.execute(dsRequest);
    }

    // operation ID -> its config (dataSource, type, sortBy, batchSize ...)
    public Map getOperationsMap() {
        return operations;
    }

    /**
     * The user types of this application that the current user is of: those whose ID names a
     * role the user of the servlet request being served is in.
     */
    public List userIsOfTypes() throws Exception {
        List types = new ArrayList();
        RequestAttributes attributes = RequestContextHolder.getRequestAttributes();
        if (!(attributes instanceof ServletRequestAttributes)) return types;
        HttpServletRequest request = ((ServletRequestAttributes) attributes).getRequest();
        for (Iterator i = byID(appConfig.get("userTypes")).keySet().iterator(); i.hasNext(); ) {
            String type = (String) i.next();
            if (!"*".equals(type) && request.isUserInRole(type)) types.add(type);
        }
        return types;
    }

    // the constraints of the operation for that user type: a List, or null
    public Object getConstraintsForUserType(String userType, String operation) {
        return userTypeSetting(userType, operation, "constraints");
    }

    // the output fields of the operation for that user type ("*" for all): a List, or null
    public Object getOutputsForUserType(String userType, String operation) {
        return userTypeSetting(userType, operation, "outputs");
    }

    private Object userTypeSetting(String userType, String operation, String setting) {
        Map type = (Map) byID(appConfig.get("userTypes")).get(userType);
        if (type == null) return null;
        Map op = (Map) byID(type.get("operations")).get(operation);
        if (op == null) return null;
        Object value = op.get(setting);
        return value instanceof String ? DataTools.commaSeparatedStringToList((String) value) : value;
    }

}
