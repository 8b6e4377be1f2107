package com.belvenix.velocity;

import com.belvenix.base.Config;
import com.belvenix.datasource.DSRequest;
import com.belvenix.util.IOUtil;

import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Velocity template evaluation. evaluate() answers the value of a template that is a bare
 * expression (such as "$value > 5" or "$record"); any other template is merged to a String.
 */
public class Velocity {

    private static VelocityEngine engine;

    private static synchronized VelocityEngine getEngine() throws Exception {
        if (engine == null) {
            engine = new VelocityEngine();
            engine.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogChute");
            engine.init();
        }
        return engine;
    }

    public static Object evaluate(String template, Map context) throws Exception {
        if (template.indexOf('#') == -1) {
            // a bare expression ("$value > 5", "$record.name") answers its value
            VelocityContext vc = new VelocityContext(new HashMap(context));
            try {
                getEngine().evaluate(vc, new StringWriter(), "expression", "#set($_result = " + template + ")");
                return vc.get("_result");
            } catch (Exception notAnExpression) {
                // text with references in it: merged below
            }
        }
        String result = evaluateAsString(template, context);
        String trimmed = result.trim();
        if ("true".equalsIgnoreCase(trimmed) || "false".equalsIgnoreCase(trimmed)) return Boolean.valueOf(trimmed);
        return result;
    }

    public static String evaluateAsString(String template, Map context) throws Exception {
        StringWriter out = new StringWriter();
        getEngine().evaluate(new VelocityContext(new HashMap(context)), out, "template", template);
        return out.toString();
    }

    public static String evaluateTemplateFileAsString(String fileName, Map context) throws Exception {
        return evaluateAsString(IOUtil.inputStreamToString(new FileInputStream(fileName)), context);
    }

    /**
     * The names a template sees for a DSRequest: the request itself, its values, criteria and old
     * values, the config, the DataSources by name, and the servlet objects when there are any.
     */
    public static Map getStandardContextMap(DSRequest dsRequest) throws Exception {
        Map context = new HashMap();
        context.put("dsRequest", dsRequest);
        context.put("values", dsRequest.getValues());
        context.put("criteria", dsRequest.getCriteria());
        context.put("oldValues", dsRequest.getOldValues());
        context.put("userId", dsRequest.getUserId());
        context.put("config", Config.getGlobal());
        context.put("dataSources", new DataSourcesHandler());
        if (dsRequest.getRequestContext() != null) {
            HttpServletRequest request = dsRequest.getRequestContext().request;
            context.put("httpRequest", request);
            context.put("session", request.getSession(false));
            context.put("servletContext", dsRequest.getRequestContext().servletContext);
        }
        context.putAll(dsRequest.getTemplateContext());
        return context;
    }
}
