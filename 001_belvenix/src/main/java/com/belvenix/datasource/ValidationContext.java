package com.belvenix.datasource;

import com.belvenix.log.Logger;
import com.belvenix.servlet.RequestContext;
import com.belvenix.util.DataTools;
import com.belvenix.util.ErrorReport;
import com.belvenix.velocity.DataSourcesHandler;
import com.belvenix.xml.XML;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * A context for validation (so we can represent things like
 * "the 3rd child of the 2nd child of the root element", and
 * the like.
 */
public class ValidationContext extends HashMap {
    static Logger log = new Logger(ValidationContext.class.getName());

    boolean propertiesOnly;
    boolean useSchema;
    boolean idAllowed;
    String path;
    String fieldName;
    Element currentElement;
    Map currentRecord;
    DataSource currentDataSource;
    RequestContext requestContext;
    Object resultingValue;
    boolean valueIsSet;
    Map errors;
    Map typeCache;

    public boolean isPropertiesOnly() {
        return propertiesOnly;
    }

    /**
     * Marks this context as validating properties only.
     */
    public void setPropertiesOnly() {
        setPropertiesOnly(true);
    }

    public void setPropertiesOnly(boolean value) {
        this.propertiesOnly = value;
    }

    public void setUseSchema() {
        setUseSchema(true);
    }

    public void setUseSchema(boolean value) {
        this.useSchema = value;
    }
    
    public boolean idAllowed() {
        return idAllowed;
    }

    public void setIdAllowed() {
        setIdAllowed(true);
    }

    public void setIdAllowed(boolean value) {
        this.idAllowed = value;
    }

    public ValidationContext() {
    }

    public String getPath() {
        return path;
    }

    public void addPath(String s) {
        // The path starts as "", so segments build up as "" -> "/0" -> "/0/name". The last segment
        // becomes fieldName.
        this.path += '/' + s;
        this.fieldName = s;
    }

    public void removePathSegment() {
        // Drops the last segment and makes the new last segment the field name, e.g. "/0/name" ->
        // "/0" with fieldName "0", then "/0" -> "" with fieldName "". Calling this on "" throws
        // StringIndexOutOfBoundsException.
        this.path = path.substring(0, path.lastIndexOf("/"));
        this.fieldName = path.substring(path.lastIndexOf("/") + 1, path.length());
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setCurrentElement(Element currentElement) {
        this.currentElement = currentElement;
    }

    public void setCurrentRecord(Map record) {
        this.currentRecord = record;
    }

    public Map getCurrentRecord() {
        return this.currentRecord;
    }

    public void setCurrentDataSource(DataSource dataSource) {
        this.currentDataSource = dataSource;
    }

    public DataSource getCurrentDataSource() {
        return this.currentDataSource;
    }

    public void setRequestContext(RequestContext requestContext) {
        this.requestContext = requestContext;
    }

    public RequestContext getRequestContext() {
        return this.requestContext;
    }

    public void setResultingValue(Object value) {
        // A separate flag is kept so that null can be a valid resulting value.
        valueIsSet = true;
        resultingValue = value;
    }

    public Object getResultingValue() {
        return resultingValue;
    }

    public boolean resultingValueIsSet() {
        return valueIsSet;
    }

    public void clearResultingValue() {
        // Only the flag is reset. The old value stays referenced but is ignored until it is set
        // again.
        valueIsSet = false;
    }

    public Map getErrors() {
        return errors;
    }

    /**
     * Add an error or errors for the current field at the current location.
     * @param error the error or errors to add
     */
    public void addError(Object error) {
        addError(fieldName, error);
    }


    /**
     * Add an error to the list of errors at the
     * "current location". We always put the error in
     * in the list for {@link #getCurrentRecordPath}
     *
     * @param forField the name of the current field (as opposed to whatever the current value of
     * {@link #getFieldName} might be).
     * @param error the error to add
     */
    public void addError(String forField, Object error) {
        // Null errors are ignored. The errors map is created only on the first real error, which
        // is what hasErrors checks.
        if (error == null) return;
        if (errors == null) errors = new HashMap();

        log.debug("Adding validation errors at path '" + path + "': " + error);

        // Errors are grouped per record, not per field. For example, path "/0/2/name" with
        // forField "name" files the error under "/0/2".
        String recordPath = getCurrentRecordPath(forField);
        ErrorReport report = (ErrorReport)errors.get(recordPath);
        if (report == null) {
            report = new ErrorReport();
            // example of this recordPath: "/0/2".
            report.put("recordPath", recordPath);
            if (currentElement != null) report.put("xpath", XML.getXPath(currentElement));
            errors.put(recordPath, report);
        }

        DataTools.putCombinedList(report, forField, error);
    }

    public boolean hasErrors() {
        // True from the first non-null addError until clearErrors, even if the map's reports were
        // later emptied.
        return (errors != null);
    }

    public void clearErrors() {
        this.errors = null;
    }

    /** Since the FIELD name is also pushed onto the path, we need to remove it when
     * we want to get the path of the CURRENT RECORD (for getCurrentErrorReport())
     */
    public String getCurrentRecordPath(String fieldName) {
        String recordPath = path;
        // The last segment is stripped only when it equals "/" + fieldName. A null fieldName
        // returns the path unchanged.
        if (fieldName != null && recordPath.endsWith("/" + fieldName)) {
            recordPath = recordPath.substring(0, recordPath.lastIndexOf("/"));
        }
        return recordPath;
    }

    /**
     * Gets the error report for the record represented by the current path,
     * or null if there is none.
     */
    public ErrorReport getCurrentErrorReport() {
        if (errors == null) return null;
        // Passing null keeps the full current path as the record path.
        return (ErrorReport) errors.get(getCurrentRecordPath(null));
    }

    Object MARKER;
    /**
     * Static and cumulative. It adds up milliseconds across all contexts and is never reset here.
     */
    public static int typeLookupTime;
    public BasicDataSource getType(String name) throws Exception {
        if (name == null || "".equals(name)) return null;

         // without schema use, only type "Object" is looked up
         if (!useSchema && !"Object".equals(name)) return null;

         // skip types already known to be missing
         if (typeCache.get(name) != null) return null;

         // run a DS through DataSourceManager
         long start = System.currentTimeMillis();
         BasicDataSource ds = DataSourceManager.getDataSource(name);
         long end = System.currentTimeMillis();
         typeLookupTime += end - start;
         // MARKER is a non-null object, so a later get for this name is non-null and the lookup is
         // skipped.
         if (ds == null) typeCache.put(name, MARKER);

         return ds;
    }

    private void initFields() {
        propertiesOnly = false;
        useSchema = true;
        idAllowed = false;
        path = "";
        fieldName = "";
        currentElement = null;
        currentRecord = null;
        currentDataSource = null;
        requestContext = null;
        resultingValue = null;
        valueIsSet = false;
        errors = null;
        typeCache = new HashMap();
        MARKER = new Object();
    }
    {
        // The instance initializer runs before any constructor body, so every context starts with
        // useSchema true, path "", and its own typeCache and MARKER.
        initFields();
    }

    /**
     * A set of objects made available to templates in this context.
     */
    protected Map templateContext;

    /**
     * Get any 'context' objects that are generally available to templates in
     * this context..
     */
    public Map getTemplateContext() {
        return this.templateContext;
    }

    public void setTemplateContext(Map templateContext) {
        this.templateContext = templateContext;
    }

    public void addToTemplateContext(Map addMap) {
        // The default helpers are added only when the map is created here. A map passed to
        // setTemplateContext does not get them.
        if (this.templateContext == null) this.initTemplateContext();
        for (Iterator i = addMap.keySet().iterator(); i.hasNext();) {
            Object key = i.next();
            Object value = addMap.get(key);
            // Existing keys, including "dataSources" and "util", are overwritten.
            this.templateContext.put(key, value);
        }
    }

    public void addToTemplateContext(Object key, Object value) {
        if (this.templateContext == null) initTemplateContext();
        this.templateContext.put(key, value);
    }
    
    /**
     * Creates the template context with the default helper objects.
     */
    private void initTemplateContext() {
        this.templateContext = new HashMap();
        templateContext.put("dataSources", new DataSourcesHandler());
        templateContext.put("util", new DataTools());
    }

}
