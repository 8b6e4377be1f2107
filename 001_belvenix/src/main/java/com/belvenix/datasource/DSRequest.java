/*
 * Wraps one data operation request around a map of request parameters, which holds criteria,
 * values, old values, the operation name, the app ID and export settings, and derives typed state
 * from it. The Map constructor works out the operation type, the DataSource name, paging, sort,
 * outputs and the merged operationConfig, using the app's server-side operations first, then a
 * client operationConfig, then a "<dataSource>_<type>" operation name. The constructor that takes
 * a RequestContext then parses uploaded files for binary fields. execute() runs the security
 * checks, returns early if any upload failed, and otherwise hands off to a DataSourceDMI or the
 * app. It then narrows the response to the permitted output columns, copies export settings from
 * the operation binding, sends any configured mail, and finally releases the cached DataSource.
 */
package com.belvenix.datasource;

import com.belvenix.application.AppBase;
import com.belvenix.base.Config;
import com.belvenix.io.ISCFile;
import com.belvenix.js.JSONFilter;
import com.belvenix.log.Logger;
import com.belvenix.mail.TemplatedMailMessage;
import com.belvenix.rpc.RPCManager;
import com.belvenix.servlet.ISCFileItem;
import com.belvenix.servlet.RequestContext;
import com.belvenix.util.DataTools;
import com.belvenix.util.ErrorMessage;
import com.belvenix.util.ErrorReport;
import com.belvenix.velocity.Velocity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.Message;
import javax.servlet.http.HttpServletRequest;

/**
 * This class represents a client-initiated request to a server
 */
public class DSRequest {

    /**
     * Shared logger; the getters that reduce a list to its first element use it to warn when more
     * than one element was present.
     */
    private static Logger log = new Logger(DSRequest.class.getName());
    /**
     * Global configuration, read here for "DSRequest.maxUploadFileSize" and
     * "authentication.defaultRequired".
     */
    private static Config config = Config.getGlobal();

    /**
     * Sentinel batch size meaning no batch limit; initFields starts every request with it, and
     * isPaged treats any other value as paged.
     */
    public static final long FETCH_ALL = -1;

    /**
     * Sentinel end row meaning no end row was given; any other value makes isPaged return true.
     */
    public static final long ENDROW_UNSET = -1;

    /**
     * App ID applied when the request data carries none; the constructor skips the per-user-type
     * constraint and output lookup for this app.
     */
    public static final String BUILTIN_APPLICATION = "builtinApplication";

    /**
     * Backing map for every parameter with no dedicated field. The Map constructor stores the
     * caller's map itself, so writes through setParameter, setCriteria or setValues are visible
     * through that same map.
     */
    private Map requestData;

    // If false, the request came from the server, via inheritTemplateContext
    public boolean isClientRequest;

    /**
     * When null, the request counts as coming from server code: getAuthenticated gives true,
     * getUserRoles gives ["*"], isUserInRole gives true and audit timestamps use the current time.
     */
    public RPCManager rpc;

    /**
     * Source of the HTTP request that upload parsing and the servlet-based authentication read;
     * parseUploadedFiles needs it to be set.
     */
    public RequestContext context;

    // Parsed out of requestData
    private AppBase app;
    private boolean beenThroughDMI; // suppress DataSourceDMIs when rerunning the DSRequest
    private boolean beenThroughValidation; // suppress SchemaValidation processing when not necessary
    /**
     * Starts as the "operation" parameter and may be replaced by the server config "type", the
     * client operationConfig "operationType", or the text after the last underscore of the
     * operation name.
     */
    private String operationType;
    /**
     * Files found by parseUploadedFiles, in field order; it stays null when none were found, and
     * execute then skips the upload error check.
     */
    List uploadedFiles; //list of ISCFileItem's
    /**
     * Set from the criteria key "download_fieldname"; isDownload needs it to be non-null.
     */
    String downloadFieldName;
    /**
     * Set from the criteria key "download_filename" whenever a download field name is present,
     * even if this key is missing.
     */
    String downloadFileName;
    /**
     * Either a single field name String or a List of them; getSortBy returns the first entry and
     * getSortByFields returns the list form.
     */
    private Object sortBy;
    /**
     * Batch limit taken from the config "batchSize" or "resultSize", or the "resultSize"
     * parameter; FETCH_ALL when none is given.
     */
    private long batchSize;
    /**
     * Row window taken from the "startRow" and "endRow" parameters; the defaults 0 and
     * ENDROW_UNSET mean no window.
     */
    private long startRow, endRow;
    /**
     * Name used by getDataSource to look up the DataSource; setting it through setDataSourceName
     * drops any DataSource already cached.
     */
    private String dataSourceName;
    /**
     * Set only from a client operationConfig; when present, getDataSource resolves through
     * DataSource.forName with this repo instead of DataSourceManager.
     */
    private String repo;
    /**
     * Released by freeDataSource, by setDataSourceName, or by setDataSource when a different
     * instance is passed in; getDataSource fills it again on demand.
     */
    DataSource ds; // cache the ds so we don't have lots of free'ing etc.
    /**
     * A fresh map per request from initFields, filled through addToTemplateContext.
     */
    Map templateContext;

    /**
     * Fallback for getAllowMultiUpdate, used only when the operation binding does not set
     * allowMultiUpdate itself.
     */
    private boolean _allowMultiUpdate;

    /**
     * Null means unrestricted; addConstraints builds up a List, and a "*" entry resets it to null.
     */
    private Object constraints;
    /**
     * Client or user-type output field names; null means the response is not narrowed by the
     * client, and execute checks these names against the server outputs or the DataSource fields.
     */
    private List outputs;

    private Map operationConfig; // The server-side operationConfig for this operation,
    // merged with the client-provided operationConfig, if any.

    private boolean forceInvalidateCache;

    /**
     * Reads any key straight from the request map, including keys that have no dedicated getter.
     */
    public Object getParameter( Object key ) {
        return requestData.get(key);
    }

    public void setParameter( Object key, Object value ) {
        requestData.put(key, value);
    }

    public boolean getBeenThroughDMI() {
        return beenThroughDMI;
    }

    public void setBeenThroughDMI(boolean newValue) {
        beenThroughDMI = newValue;
    }

    public boolean getBeenThroughValidation() {
        return beenThroughValidation;
    }

    public void setBeenThroughValidation(boolean newValue) {
        beenThroughValidation = newValue;
    }



    public RequestContext getRequestContext() {
        return context;
    }

    /**
     * For multipart requests, finds each submitted value whose key names a binary DataSource field
     * and fetches that field's uploaded file. It stores the files with setUploadedFiles and adds
     * "<field>_filename", "<field>_filesize" and "<field>_date_created" values. For all requests
     * it then copies the download field and file names out of the criteria. context must already
     * be set.
     */
    public void parseUploadedFiles() throws Exception {
        if (!context.request.isMultipart()) {
            // nothing to do.
        } else {
            // A DataSource looked up separately from the cached one and released in the finally
            // block, so the request's own cached DataSource is left alone.
            DataSource ds = DataSourceManager.getDataSource(getDataSourceName());
            List uploadedFiles = null;
            Map addFields = new HashMap();
            // getValues returns the criteria for fetch and remove operations, so for those
            // operations the binary field names are looked for in the criteria.
            Map values = getValues();
            try {
                // collect the uploaded files for binary fields and add their
                // name, size and creation date as extra values (a size limit of 0 is none)

                int dftMaxSize = config.getInt("DSRequest.maxUploadFileSize", 0);

                // Only keys that name a field with isBinary() true are handled; other values pass
                // through unchanged.
                for (Iterator i = values.keySet().iterator(); i.hasNext(); ) {
                    String fieldName = (String) i.next();
                    DSField field = ds.getField(fieldName);
                    if (field == null || (!field.isBinary())) continue;

                    // The submitted value for a binary field is the client-side file path,
                    // normalized here before the name is split off.
                    String filename = ISCFile.canonicalizePath((String) values.get(fieldName));

                    // Keeps only the text after the last "/", for example
                    // "docs/reports/summary.pdf" becomes "summary.pdf"; a name with no slash is
                    // kept as it is.
                    String shortFilename = filename;
                    if (shortFilename.indexOf("/") != -1)
                        shortFilename = shortFilename.substring(shortFilename.lastIndexOf("/") + 1);
                    ISCFileItem file = null;
                    List errors = null;

                    // With the "singleUpload" query parameter, the whole request's content length
                    // stands in for the file size. A field's own maxFileSize replaces the
                    // configured default; for example, a limit of 1048576 and a length of 2000000
                    // produce a size error for this field.
                    if (context.request.getQueryParameter("singleUpload") != null) {
                        long fileSize = context.request.getContentLength();
                        int maxSize = dftMaxSize;
                        // maxFileSize must be stored as a Long, since it is cast and narrowed to
                        // int.
                        if (field.get("maxFileSize") != null) maxSize = ((Long) field.get("maxFileSize")).intValue();
                        // A limit of 0 or less disables the size check.
                        if (maxSize > 0 && fileSize > maxSize) {
                            errors = new ArrayList();
                            ErrorReport errorReport = new ErrorReport();
                            errors.add(errorReport);
                            ErrorMessage errorMessage =
                                    new ErrorMessage("Size of '" + shortFilename + "' (" + DataTools.formatFileSize(fileSize) +
                                            ") exceeded maximum allowed file size of " + DataTools.formatFileSize(maxSize));
                            errorReport.addError(fieldName, errorMessage);
                        }
                    }

                    // The error list, which is null unless the size check failed, goes along with
                    // the lookup; execute later reads each stored file's getErrors() to decide
                    // whether to answer with errors.
                    file = (ISCFileItem) context.request.getUploadedFile(fieldName, errors);

                    // A field with no uploaded file gets no extra values and adds nothing to the
                    // file list.
                    if (file != null) {
                        if (uploadedFiles == null) {
                            uploadedFiles = new ArrayList();
                        }
                        uploadedFiles.add(file);
                        file.setFileName(filename);
                        // Derived values are keyed by field name; a binary field "photo" gets
                        // "photo_filename", "photo_filesize" and "photo_date_created".
                        addFields.put(fieldName + "_filename", shortFilename);
                        // the short file name has any leading path removed
                        file.setShortFileName(shortFilename);

                        long fileSize = file.getSize();
                        addFields.put(fieldName + "_filesize", new Long(fileSize));

                        //set date created
                        addFields.put(fieldName + "_date_created", new Date());
                    }
                }

                // Stores the local list, which is still null when no binary field had a file.
                setUploadedFiles(uploadedFiles);

                // Merges the derived upload values with the submitted ones and stores the result
                // back as this request's values.
                setValues(DataTools.mapMerge(addFields, values));

            } finally {
                // Runs even when a file lookup throws, so the separately acquired DataSource is
                // always handed back.
                DataSourceManager.free(ds);
            }

        }
        //mergeDownloadSpecifiers
        Map criteria = getCriteria();
        // Both download names are copied only when a download field name is present.
        if (criteria.get("download_fieldname") != null) {
            setDownloadFieldName((String) criteria.get("download_fieldname"));
            setDownloadFileName((String) criteria.get("download_filename"));
        }
    }


    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getOperationSource() {
        return (String) getParameter("operationSource");
    }

    public String getOperation() {
        return (String) getParameter("operation");
    }

    /**
     * The operation ID and the operation name share the "operation" parameter, so setOperationId
     * also changes what getOperation returns.
     */
    public String getOperationId() {
        return getOperation(); // basically pass-thru..
    }

    public void setOperationId(String operationId) {
        setParameter("operation", operationId);
    }

    public String getComponentId() {
        return (String) getParameter("componentId");
    }

    public void setComponentId(String componentId) {
        setParameter("componentId", componentId);
    }

    /**
     * Add operations have no where clause, so their values serve as the criteria. Otherwise, a
     * criteria List is reduced to its first element, for example [{a:1},{b:2}] gives {a:1} with a
     * warning, and an empty list gives null. A lone criteria object is returned as a Map.
     */
    public Map getCriteria() {
        if (DataSource.isAdd(getOperationType())) {
            return getValues();
        } else {
            Object criteria = getRawCriteria();
            if (criteria instanceof List) {
                List l = (List)criteria;
                if (l.size() == 0) return null;
                else if (l.size() == 1) return (Map)l.get(0);
                else {
                    log.warning("getCriteria() called on dsRequest containing multiple where clauses, " +
                    "returning first in list.");
                    return (Map)l.get(0);
                }
            } else {
                return (Map) criteria;
            }
        }
    }

    /**
     * Returns every criteria set in list form through makeListIfSingle, for callers that must
     * handle more than one where clause.
     */
    public List getCriteriaSets() {
        return DataTools.makeListIfSingle(getRawCriteria());
    }

    /**
     * Accepts a single Map or a List of Maps; the readers above handle both shapes.
     */
    public void setCriteria(Object criteria) {
        requestData.put("criteria", criteria);
    }

    public Object getRawCriteria() {
        return requestData.get("criteria");
    }

    public void setUploadedFiles(List uploadedFiles) {
        this.uploadedFiles = uploadedFiles;
    }

    /**
     * Asks the HTTP request directly rather than reading the list filled by parseUploadedFiles.
     */
    public ISCFileItem getUploadedFile( String fieldName ) throws Exception {
        return context.request.getUploadedFile (fieldName);
    }

    public List getUploadedFiles() {
        return uploadedFiles;
    }

    /**
     * One input stream per stored file, in the same order as getUploadedFiles; null when no files
     * were recorded.
     */
    public List getUploadedFileStreams() {
        getUploadedFiles();
        if (uploadedFiles == null) return null;
        List uploadedFileStreams = new ArrayList();
        for (Iterator i = uploadedFiles.iterator(); i.hasNext();) {
            ISCFileItem file = (ISCFileItem) i.next();
            uploadedFileStreams.add(file.getInputStream());
        }
        return uploadedFileStreams;
    }

    public void setDownloadFieldName(String downloadFieldName) {
        this.downloadFieldName = downloadFieldName;
    }

    public String getDownloadFieldName() {
        return downloadFieldName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    /**
     * A download needs both a download field name from the criteria and an operation type of
     * "downloadFile" or "viewFile".
     */
    public boolean isDownload() {
        if (getDownloadFieldName() != null) { // common case for most operations
            String opType = getOperationType();
            if ("downloadFile".equals(opType) ||
                    "viewFile".equals(opType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mirrors the "exportResults" parameter, so it is false unless that parameter is set to true.
     */
    public boolean isExport() {
        return getExportResults();
    }

    /**
     * Fetch and remove operations carry no record values, so their criteria are used instead.
     * Otherwise the raw values are reduced like the criteria: an empty list gives null and a list
     * of several gives the first with a warning.
     */
    public Map getValues() {
        if (DataSource.isFetch(getOperationType())) return getCriteria();
        else if (DataSource.isRemove(getOperationType())) return getCriteria();

        Object values = getRawValues();
        if (values instanceof List) {
            List l = (List)values;
            if (l.size() == 0) return null;
            else if (l.size() == 1) return (Map)l.get(0);
            else {
                log.warning("getValues() called on dsRequest containing multiple sets of values, " +
                "returning first in list.");
                return (Map)l.get(0);
            }
        } else {
            return (Map) values;
        }
    }

    /**
     * List form of getValues, with the same switch to the criteria for fetch and remove.
     */
    public List getValueSets() {
        if (DataSource.isFetch(getOperationType())) return getCriteriaSets();
        else if (DataSource.isRemove(getOperationType())) return getCriteriaSets();
        return DataTools.makeListIfSingle(getRawValues());
    }

    public void setValues(Object values) {
        requestData.put("values", values);
    }

    public Object getRawValues() {
        return requestData.get("values");
    }

    /**
     * Same list reduction as getValues on the "oldValues" key, but with no dependence on operation
     * type.
     */
    public Map getOldValues() {
        Object values = getRawOldValues();
        if (values instanceof List) {
            List l = (List)values;
            if (l.size() == 0) return null;
            else if (l.size() == 1) return (Map)l.get(0);
            else {
                log.warning("getOldValues() called on dsRequest containing multiple sets of values, " +
                "returning first in list.");
                return (Map)l.get(0);
            }
        } else {
            return (Map) values;
        }
    }

    public List getOldValueSets() {
        return DataTools.makeListIfSingle(getRawOldValues());
    }

    public Object getRawOldValues() {
        return requestData.get("oldValues");
    }

    public Object getRawSortBy() {
        return sortBy;
    }

    /**
     * Returns only the primary sort field; a List of several names gives its first entry with a
     * warning.
     */
    public String getSortBy() {
        if (sortBy instanceof List) {
            List l = (List)sortBy;
            if (l.size() == 0) return null;
            else if (l.size() == 1) return (String)l.get(0);
            else {
                log.warning("getSortBy() called on dsRequest containing multiple sortBy fields, " +
                "returning first in list.");
                return (String)l.get(0);
            }
        } else {
            return (String) sortBy;
        }
    }

    public List getSortByFields() {
        return DataTools.makeListIfSingle(sortBy);
    }

    public void setSortBy(Object sortBy) {
        this.sortBy = sortBy;
    }

    /**
     * Paged when any of the three paging values differs from its default. With batchSize -1,
     * startRow 0 and endRow -1 the result is false, while startRow 20 alone makes it true.
     */
    public boolean isPaged() {
        boolean paged = false;
        if (batchSize != FETCH_ALL || startRow != 0 || endRow != ENDROW_UNSET)
            paged = true;
        return paged;
    }

    public long getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(long batchSize) {
        this.batchSize = batchSize;
    }

    public long getStartRow() {
        return startRow;
    }

    public void setStartRow(long startRow) {
        this.startRow = startRow;
    }

    public long getEndRow() {
        return endRow;
    }

    public void setEndRow(long endRow) {
        this.endRow = endRow;
    }

    /**
     * Looks in the values first, then in the criteria. A key mapped to null in the values falls
     * through to the criteria, and for fetch or remove both lookups read the same map.
     */
    public Object getFieldValue(Object fieldName) {
        Map valueSet = getValues();
        if (valueSet != null && valueSet.get(fieldName) != null)
            return valueSet.get(fieldName);
        Map criteria = getCriteria();
        if (criteria != null && criteria.get(fieldName) != null)
            return criteria.get(fieldName);
        return null;
    }

    /**
     * Writes into the Map returned by getValues, which is the stored map or the first of a list,
     * so the change lands in the request data itself. If there are neither values nor criteria,
     * the value is dropped; the request is returned for chaining.
     */
    public DSRequest setFieldValue(Object fieldName, Object value) {
        // Prefer the values; fall back to the criteria if there are no values
        Map valueSet = getValues();
        if (valueSet != null) {
            valueSet.put(fieldName, value);
            return this;
        }
        Map criteria = getCriteria();
        if (criteria != null) {
            criteria.put(fieldName, value);
        }
        return this;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public String getRepo() {
        return repo;
    }

    /**
     * Releases the cached DataSource so the next getDataSource resolves the new name.
     */
    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
        DataSourceManager.free(ds);
        ds = null;
    }

    /**
     * Looks the DataSource up lazily and caches it; it returns null when no name is set, and uses
     * the repo route when a repo was given.
     */
    public DataSource getDataSource() throws Exception {
        if (ds == null && getDataSourceName() != null) {
            if (getRepo() == null) ds = DataSourceManager.getDataSource(getDataSourceName());
            else ds = DataSource.forName(getDataSourceName(), getRepo());
        }
        return ds;
    }

    /**
     * The previous DataSource is released only when a different instance replaces it; the new one
     * is later released by freeDataSource like a looked-up one.
     */
    public void setDataSource( DataSource ds ) {
        if (this.ds != null && this.ds != ds) DataSourceManager.freeDataSource(this.ds);
        this.ds = ds;
    }

    /**
     * Returns the first entry of the validation result as an ErrorReport, or null when validation
     * returns no list.
     */
    public ErrorReport validate() throws Exception {
        List l = DataSource.validateDSRequest(getDataSource(), this);
        if (l != null) {
            return (ErrorReport)l.get(0);
        } else return null;
    }

    /**
     * Throws a SecurityException carrying securityFailureMessage when the checks fail. It returns
     * an error response if any uploaded file has errors, and otherwise runs a DMI or the app. It
     * then applies output filtering and the binding's export settings, sends any configured mail,
     * and releases the cached DataSource before returning.
     */
    public DSResponse execute() throws Exception {
        /// Security Check
        if (!passesSecurityChecks())
            throw new SecurityException(securityFailureMessage);

        // Each file with errors creates a new error response, so when several files failed, the
        // errors of the last such file are returned, and the response asks for the connection to
        // be closed.
        if (uploadedFiles != null) {
            config.getInt("DSRequest.maxUploadFileSize", 0);
            DSResponse dsResponse = null;
            for (Iterator i = uploadedFiles.iterator(); i.hasNext();) {
                ISCFileItem file = (ISCFileItem) i.next();
                List errors = file.getErrors();

                if (errors != null) {
                    dsResponse = new DSResponse(getDataSource());
                    dsResponse.setErrors(errors);
                    dsResponse.requestConnectionClose();
                }
            }
            if (dsResponse != null)
                return dsResponse;
        }

        // Also set when the earlier checks are skipped, since the DMI or app call below always
        // produces the response used afterwards.
        DSResponse dsResponse = null;

        // This is to suppress DataSourceDMIs when re-running the DSRequest
        // to get back to the results of the DSRequest (a DMI method's own execute: the mail is
        // left to the outer one)
        boolean rerun = beenThroughDMI;
        // Runs only on the first pass. Earlier response values are applied first, then add and
        // update values get hashing and audit fields, and then a DMI gets the chance to handle the
        // request; a null result means no DMI produced a response.
        if (!beenThroughDMI) {

            if (rpc != null)
                rpc.applyEarlierResponseValues(this);

            // Matches the literal "update" and "add" only. Hashing runs before the audit fields
            // are written, so modifier and creator values are stored as given even on a field
            // marked storeWithHash.
            if (("update".equals(getOperationType())) || ("add".equals(getOperationType()))) {
                hashFieldValues();
                populateModifierAndCreatorFields("add".equals(getOperationType()));
            }
            dsResponse = DataSourceDMI.execute(this, rpc, context);
        }
        // The app executes the request whenever the DMI step was skipped or produced nothing.
        if (dsResponse == null) {
            dsResponse = getApp().execute(this, context);
        }

        List outputColumns = null; //list of columns

        // Check if this operation binding has specified hard-coded outputs
        // (a DMI method that ran this request itself has freed the cached ds: look it up again)
        Map operationBinding = null;
        DataSource ds = getDataSource();
        if (ds != null) {
            operationBinding = ds.getOperationBinding(getOperationType(), getOperationId());
        }

        if (operationBinding != null &&
                operationBinding.get("outputs")!=null)
        {
            // The binding's outputs are a comma-separated string, trimmed per entry; for example
            // "id, name ,email" becomes [id, name, email].
            String outputString = (String)operationBinding.get("outputs");

            // tokenize into List.
            String[] outputArray = outputString.split(",");
            outputColumns = new ArrayList();
            for (int i = 0; i < outputArray.length; i++) {
                outputColumns.add(outputArray[i].trim());
            }
        }
        
        // Don't filter the response fields for loadSchema operations.
        if ( ! "loadSchema".equals( getOperationType() ) ) {
            // Client outputs are used only when they are a subset of the binding's outputs, or,
            // with no binding outputs, of the DataSource's field names. For example, with server
            // [id,name,email], a client [id,name] is used, while a client [id,salary] is ignored
            // and the server list stays.
            if (outputs() != null) {

                if (outputColumns != null) {
                    /**
                     * This operation binding has declared outputs, but the client has as well.
                     * If serverOutputs is non-null, restrict clientOutputs to be a
                     * subsset of server outputs, else ignore the client value
                     */
                    if (outputColumns.containsAll(outputs())) {
                        // change it so that the client outputs are the ones that will be used
                        outputColumns = outputs();
                    } else {
                        log.warn("The dsRequest contains a client-specified 'outputs', but " +
                                "this is not a subset of the server-specified 'outputs' for this " +
                                "operation binding (" + getOperationId() + "). Ignoring the client-specified value.");
                    }
                } else {
                    /**
                     * This operation binding has no hard-coded outputs.
                     * So if the client specified outputs, test to make sure there are no fields
                     * specified that aren't on the dataSource - otherwise ignore the client setting.
                     */
                    if (ds.getFieldNames().containsAll(outputs())) {
                        outputColumns = outputs();
                    } else {
                        log.warn("The dsRequest contains a client-specified 'outputs' which contains a " +
                                "reference to a field that is not on this DataSource.  Ignoring the client-specified value.");
                    }
                }
            }

            // The response data is wrapped in a JSONFilter limited to these columns rather than
            // copied.
            if (outputColumns != null) {
                // Set a filter to restrict the fields that will be returned.
                dsResponse.setData(new JSONFilter(dsResponse.getData(), outputColumns));
            }

        }
        

        // Export settings declared on the binding are set on the response, not on this request.
        if (operationBinding != null) {
            if (operationBinding.containsKey("exportResults")) {
                Boolean exportResults = (Boolean)operationBinding.get("exportResults");
                dsResponse.setExportResults(exportResults);
            }

            if (operationBinding.containsKey("exportFilename")) {
                dsResponse.setExportFilename((String)operationBinding.get("exportFilename"));
            }

            if (operationBinding.containsKey("exportAs")) {
                dsResponse.setExportAs((String)operationBinding.get("exportAs"));
            }
            if (operationBinding.containsKey("exportDelimiter")) {
                dsResponse.setExportDelimiter((String)operationBinding.get("exportDelimiter"));
            }
            if (operationBinding.containsKey("exportTitleSeparatorChar")) {
                dsResponse.setExportTitleSeparatorChar((String)operationBinding.get("exportTitleSeparatorChar"));
            }
            if (operationBinding.containsKey("lineBreakStyle")) {
                dsResponse.setLineBreakStyle((String)operationBinding.get("lineBreakStyle"));
            }

            // The exportFields map is read only through the value under its first key from
            // keySet(); for example {fields:[a,b]} gives [a,b], and a value that is not a List is
            // ignored.
            if (operationBinding.containsKey("exportFields")) {
                Map map = (Map)operationBinding.get("exportFields");
                Object value = map.get(map.keySet().toArray()[0]);
                if (value instanceof List) {
                    dsResponse.setExportFields((List)value);
                }
            }

            // Skipped on a rerun (beenThroughDMI was already set on entry), so a DMI that calls
            // execute again does not send the mail twice.
            if (operationBinding.get("mail") != null && !rerun) {
                List mailDefs;
                // A single mail definition is wrapped in a one-element list so one loop handles
                // both shapes.
                if (!(operationBinding.get("mail") instanceof List)) {
                    mailDefs = new ArrayList();
                    mailDefs.add(operationBinding.get("mail"));
                } else {
                    mailDefs = (List) operationBinding.get("mail");
                }

                for (Iterator i = mailDefs.iterator(); i.hasNext();) {
                    Map mail = (Map) i.next();

                    // Mail data defaults to the response data; a "messageData" Velocity template,
                    // evaluated against the standard context, replaces it.
                    Object baseData = dsResponse.getData();

                    String msgData = (String) mail.get("messageData");
                    if (msgData != null) {
                        baseData = Velocity.evaluate(msgData, Velocity.getStandardContextMap(this));
                    }

                    List data = null;
                    // process 'multiple'
                    if (mail.get("multiple") != null) {
                        Boolean multiple = (Boolean) mail.get("multiple");
                        if (!multiple) {
                            data = new ArrayList();
                            if (baseData instanceof List) {
                                if (!((List)baseData).isEmpty()) data.add(((List)baseData).get(0));
                            } else { //Map, just pass it...
                                data.add(baseData);
                            }
                        }
                    }

                    // A List is used as it is, a single non-null object is wrapped, and null gives
                    // an empty list, so no mail is sent.
                    if (data == null) {
                        if (baseData instanceof List) {
                            data = (List) baseData;
                        } else {
                            data = new ArrayList();
                            if (baseData != null) data.add(baseData);
                        }
                    }

                    String messageTemplate = (String) mail.get("messageTemplate");
                    String templateFile = (String) mail.get("templateFile");

                    // A definition without any body source is skipped with a warning and sends
                    // nothing.
                    if (templateFile == null && messageTemplate == null) {
                        log.warn("DataSource " + getDataSourceName() + ", operation " +
                                operationBinding.get("operationId") + ": A <mail> defiition is given, but it" +
                                " does not provide a templateFile property or a <messageTemplate> element. One " +
                                "of these is required - it will form the body of the email.");
                        continue;
                    }
                    // Both values are still handed to the message below; this branch only logs the
                    // conflict.
                    if (templateFile != null && messageTemplate != null) {
                        log.warn("DataSource " + getDataSourceName() + ", operation " +
                                operationBinding.get("operationId") + ": The <mail> defiition for this " +
                                "operation provides both a templateFile property and a <messageTemplate> element. " +
                                "Only one of these is allowed - ignoring the templateFile property.");
                    }

                    // data may now be a List; for each dataline, produce a message
                    for (Iterator j = data.iterator(); j.hasNext();) {
                        Object nextItem = j.next();
                        if (nextItem instanceof Map) {
                            // Copying the record keeps what the context merge below does in a
                            // per-message map, away from the response's record.
                            Map item = new HashMap((Map)nextItem);
                            TemplatedMailMessage msg = new TemplatedMailMessage();

                            if (mail.get("from") != null) msg.setFrom((String) mail.get("from"));
                            if (mail.get("replyTo") != null) msg.setReplyTo((String) mail.get("replyTo"));

                            // Each recipient string is passed as it is for its recipient type;
                            // keys that are absent are left unset.
                            if (mail.get("to") != null) msg.addRecipients((String) mail.get("to"), Message.RecipientType.TO);
                            if (mail.get("cc") != null) msg.addRecipients((String) mail.get("cc"), Message.RecipientType.CC);
                            if (mail.get("bcc") != null) msg.addRecipients((String) mail.get("bcc"), Message.RecipientType.BCC);
                            if (mail.get("subject") != null) msg.setSubject((String) mail.get("subject"));

                            msg.setContextMap(DataTools.mapMerge(Velocity.getStandardContextMap(this), item));


                            msg.setMessageTemplate(messageTemplate);
                            msg.setTemplateFile(templateFile);

                            // A failed send is logged and printed, the loop goes on to the next
                            // record, and execute still returns the response.
                            try {
                                msg.send();
                            } catch (Exception e) {
                                log.warn(e);
                                e.printStackTrace();
                            }
                        } else {
                            // Records that are not Maps cannot feed the template context and are
                            // skipped with a warning.
                            log.warn("Encountered non-Map object [" + nextItem + "]");
                        }
                    }

                }
            }
        }

        // Releases the cached DataSource; a later getDataSource call would look it up again.
        freeDataSource();

        return dsResponse;
    }

    /**
     * Adds to the per-request template context map created in initFields.
     */
    public void addToTemplateContext(String name, Object value) {
        templateContext.put(name, value);
    }

    public Map getTemplateContext() {
        return templateContext;
    }


    /**
     * Releases a DataSource still cached when the object is collected without execute having run
     * to its end.
     */
    public void finalize() throws Throwable {
        freeDataSource();
    }

    /**
     * Does nothing when nothing is cached and clears the field after release, so repeated calls
     * are harmless.
     */
    public void freeDataSource() {
        if (ds != null) {
            DataSourceManager.free(ds); ds = null;
        }
    }

    public String getAppID() {
        return (String) getParameter("appID");
    }

    /**
     * Clears the cached app so getApp resolves the new ID.
     */
    public void setAppID(String appID) {
        setParameter("appID", appID);
        app = null;
    }

    /**
     * Resolves the app lazily and caches it until setAppID changes the ID.
     */
    public AppBase getApp() throws Exception {
        if (app == null) {
            app = AppBase.findByAppID(getAppID());
        }
        return app;
    }

    public void setAllowMultiUpdate(boolean newValue) {
        _allowMultiUpdate = newValue;
    }

    /**
     * The operation binding's allowMultiUpdate wins when present. Any exception during the lookup,
     * including a null DataSource, is swallowed and leads to the local flag.
     */
    public boolean getAllowMultiUpdate() {
        Map opBinding = null;
        try {
            opBinding = getDataSource().getOperationBinding(getOperationType(), getOperationId());
        } catch (Exception ignore) { }

        if (opBinding != null) {
            Boolean multiUpdate = (Boolean) opBinding.get("allowMultiUpdate");
            if (multiUpdate != null) return multiUpdate;
        }

        return _allowMultiUpdate;
    }

    public Object constraints() {
        return constraints;
    }

    /**
     * A null argument changes nothing. A "*" entry clears the constraints to null, meaning
     * unrestricted, and a later call starts a fresh list. Otherwise the new constraints are added
     * to the existing list.
     */
    public void addConstraints(Object obj) {
        if (obj == null) return;
        if (constraints == null) constraints = new ArrayList();
        List newConstraints = DataTools.makeListIfSingle(obj);
        if (newConstraints.contains("*")) {
            constraints = null;
            return;
        }
        DataTools.addDisjunctionToSet((List) constraints, newConstraints);
    }

    public List outputs() {
        return outputs;
    }

    public void setOutputs(List outputs) {
        this.outputs = outputs;
    }

    /**
     * Same rules as addConstraints: null is ignored, "*" resets to null, meaning no narrowing, and
     * anything else is added to the existing list.
     */
    public void addOutputs(Object obj) {
        if (obj == null) return;
        if (outputs == null) outputs = new ArrayList();
        List addedOutputs = DataTools.makeListIfSingle(obj);
        if (addedOutputs.contains("*")) {
            outputs = null;
            return;
        }
        DataTools.addDisjunctionToSet(outputs, addedOutputs);
    }

    /**
     * Same map as getOperationConfig: the server-side config merged with the client one in the
     * constructor.
     */
    public Map operationConfig() {
        return operationConfig;
    }

    public void setOperationConfig(Map operationConfig) {
        this.operationConfig = operationConfig;
    }

    public Map getOperationConfig() {
        return operationConfig;
    }

    /**
     * Returns null when no config has been set or no property name is given.
     */
    public Object getOperationProperty(String property) {

        if (operationConfig == null ||
            property == null) {
            return null;
        }

        return operationConfig.get(property);
    }

    /**
     * A property that is present but maps to null also gives the default.
     */
    public Object getOperationProperty(String property, Object defaultValue) {

        Object value = getOperationProperty(property);
        if (value != null) {
            return value;
        } else return defaultValue;
    }

    /**
     * Getter and setter overloads share the name forceInvalidateCache.
     */
    public boolean forceInvalidateCache() {
        return forceInvalidateCache;
    }
    public void forceInvalidateCache(boolean value) {
        forceInvalidateCache = value;
    }

    /**
     * Key under which the pre-validation values are saved inside the request map.
     */
    private static final String UNVALIDATEDVALUES = "_unvalidatedValues";

    /**
     * The first call saves the current raw values under the unvalidated key and then replaces
     * them. Later calls only warn, so getUnvalidatedValues keeps returning the values from before
     * the first call.
     */
    public void setValidatedValues(Object values) {
        if (requestData.containsKey(UNVALIDATEDVALUES)) {
            log.warn("setValidatedValues called more than once for this DSRequest object");
            return;
        }
        requestData.put(UNVALIDATEDVALUES, getRawValues());
        setValues(values);
    }

    /**
     * Falls back to the current values when setValidatedValues was never called.
     */
    public Object getUnvalidatedValues() {
        if (requestData.containsKey(UNVALIDATEDVALUES)) {
            return requestData.get(UNVALIDATEDVALUES);
        } else {
            return getRawValues();
        }
    }

    /**
     * An absent parameter reads as false; a present one must be a Boolean.
     */
    public boolean getExportResults() {
        if (getParameter("exportResults") == null) return false;
        return (Boolean)getParameter("exportResults");
    }

    /**
     * A null argument is stored as FALSE so getExportResults never sees a null it would have to
     * treat as absent.
     */
    public void setExportResults(Boolean exportResults) {
        if (exportResults == null) exportResults = Boolean.FALSE;
        setParameter("exportResults", exportResults);
    }

    public void setExportResults(boolean exportResults) {
        setParameter("exportResults", new Boolean(exportResults));
    }


    /**
     * These export accessors read and write request map keys of the same names; execute sets the
     * matching settings on the response from the binding, not here.
     */
    public String getExportAs() {
        return (String) getParameter("exportAs");
    }

    public void setExportAs(String exportAs) {
        setParameter("exportAs", exportAs);
    }

    public String getExportDelimiter() {
        return (String) getParameter("exportDelimiter");
    }

    public void setExportDelimiter(String exportDelimiter) {
        setParameter("exportDelimiter", exportDelimiter);
    }

    public String getExportTitleSeparatorChar() {
        return (String) getParameter("exportTitleSeparatorChar");
    }

    public void setExportTitleSeparatorChar(String exportTitleSeparatorChar) {
        setParameter("exportTitleSeparatorChar", exportTitleSeparatorChar);
    }

    public String getExportFilename() {
        return (String) getParameter("exportFilename");
    }

    public void setExportFilename(String exportFilename) {
        setParameter("exportFilename", exportFilename);
    }

    public String getExportDisplay() {
        return (String) getParameter("exportDisplay");
    }

    public void setExportDisplay(String exportDisplay) {
        setParameter("exportDisplay", exportDisplay);
    }

    public String getLineBreakStyle() {
        return (String) getParameter("lineBreakStyle");
    }

    public void setLineBreakStyle(String lineBreakStyle) {
        setParameter("lineBreakStyle", lineBreakStyle);
    }

    public List getExportFields() {
        return (List) getParameter("exportFields");
    }

    public void setExportFields(List exportFields) {
        setParameter("exportFields", exportFields);
    }

    public String getExportHeader() {
        return (String) getParameter("exportHeader");
    }

    public void setExportHeader(String exportHeader) {
        setParameter("exportHeader", exportHeader);
    }

    public String getExportFooter() {
        return (String) getParameter("exportFooter");
    }

    public void setExportFooter(String exportFooter) {
        setParameter("exportFooter", exportFooter);
    }




    // Operation-specific and DS-wide security checks
    protected boolean passesSecurityChecks() throws Exception {
        // Security checks are irrelevant to non-client requests
        if (!isClientRequest) return true;

        // Requests not marked as client requests pass at once, as do requests whose DataSource
        // cannot be found.
        DataSource ds = getDataSource();
        // Early abort if there is no ds - nothing to check security against
        if (ds == null) return true;

        Map dsConfig = ds.getConfig();
        String operationType = getOperationType();
        String operationId = getOperationId();
        // Whether authentication is required comes from the first of these that sets it: the exact
        // binding, the binding for this type with no operationId, the DataSource's
        // requiresAuthentication, and then the global default, which falls back to false.
        Map opBinding = ds.getOperationBinding(operationType, operationId);

        // Start with a generic "any user" response
        String user = null;
        HttpServletRequest req = null;
        Boolean authenticate = null;

        if (opBinding != null) {
            Boolean requiresAuth = (Boolean) opBinding.get("requiresAuthentication");
            if (requiresAuth != null) authenticate = requiresAuth;
        }

        // The fallback is looked up only for a non-empty operationId.
        if (authenticate == null && operationId != null && !operationId.equals("")) {
            // Fall back to the operationBinding for this operationType that has no operationId
            List opBindings = (List) dsConfig.get("operationBindings");
            if (opBindings != null) {
                for (int i = 0; i < opBindings.size(); i++) {
                    opBinding = (Map) opBindings.get(i);
                    if (operationType.equals(opBinding.get("operationType"))) {
                        String defaultOpId = (String) opBinding.get("operationId");
                        if (defaultOpId == null || defaultOpId.equals("")) {
                            // We found a singular operationBinding by name, no id
                            Boolean requiresAuth = (Boolean) opBinding.get("requiresAuthentication");
                            if (requiresAuth != null) authenticate = requiresAuth;
                            // Stops at the first binding for this type with no ID, even if it does
                            // not set requiresAuthentication.
                            break;
                        }
                    }
                }
            }
        }

        if (authenticate == null) {
            // DS-level authentication check
            Boolean requiresAuth = (Boolean) ds.getConfig().get("requiresAuthentication");
            if (requiresAuth != null) {
                authenticate = requiresAuth;
            }
        }

        if (authenticate == null) {
            // Global authentication check
            authenticate = config.getBoolean("authentication.defaultRequired", Boolean.FALSE);
        }

        // A non-null result from getAuthenticated decides, and false fails. A null result falls
        // back to the servlet request's remote user, which must exist.
        if (authenticate != null && authenticate) {
            Boolean nonServletAuth = getAuthenticated();

            if (nonServletAuth != null && !nonServletAuth) {
                securityFailureMessage = "DataSource '" + ds.getName() + "', " +
                        "operationType '" + operationType + "', " +
                        "operationId '" + operationId + "'.  " +
                        "No authenticated user";
                return false;
            } else if (nonServletAuth == null) {
                if (context == null || context.request == null) {
                    securityFailureMessage = "DataSource '" + ds.getName() + "', " +
                            "operationType '" + operationType + "', " +
                            "operationId '" + operationId + "'.  " +
                            "Could not authenticate - no context HttpServletRequest found";
                    return false;
                }
                req = context.request;
                user = req.getRemoteUser();
                if (user == null) {
                    securityFailureMessage = "DataSource '" + ds.getName() + "', " +
                            "operationType '" + operationType + "', " +
                            "operationId '" + operationId + "'.  " +
                            "No authenticated user";
                    return false;
                }
            }
        }

        // The user ID is filled from the remote user even when authentication is not required, so
        // error messages and audit fields can use it.
        if (userId == null && context != null && context.request != null) {
            setUserId(context.request.getRemoteUser());
        }

        // Collect the requiresRole configuration for this operationBinding
        opBinding = ds.getOperationBinding(operationType, operationId);
        // Roles come from the binding, with the same fallback to the binding without an ID, and
        // the DataSource's roles are appended; for example "admin" and "manager" become "admin,
        // manager", and all of them are required.
        String rolesList = null;
        if (opBinding != null) {
            rolesList = (String) opBinding.get("requiresRole");
        }

        if (rolesList == null && operationId != null && !operationId.equals("")) {
            // Fall back to the operationBinding for this operationType that has no operationId
            List opBindings = (List) dsConfig.get("operationBindings");
            if (opBindings != null) {
                for (int i = 0; i < opBindings.size(); i++) {
                    opBinding = (Map) opBindings.get(i);
                    if (operationType.equals(opBinding.get("operationType"))) {
                        String defaultOpId = (String) opBinding.get("operationId");
                        if (defaultOpId == null || defaultOpId.equals("")) {
                            // We found a singular operationBinding by name, no id
                            rolesList = (String) opBinding.get("requiresRole");
                            break;
                        }
                    }
                }
            }
        }

        // Finally, check the DS-level requiresRole.
        String dsRolesList = (String) ds.getConfig().get("requiresRole");

        if (rolesList == null) {
            rolesList = dsRolesList;
        } else if (dsRolesList != null) {
            rolesList = rolesList + ", " + dsRolesList;
        }

        if (rolesList != null && !rolesList.equals("")) {

            // Roles can only be checked for an authenticated user, so requiring roles without
            // requiring authentication fails the request.
            if (!authenticate) {
                securityFailureMessage = "DataSource '" + ds.getName() + "', " +
                        "operationType '" + operationType + "', " +
                        "operationId '" + operationId + "'.  " +
                        "requiresAuthentication was not set, but requiresRole was.  " +
                        "Roles cannot be checked without an authenticated user";
                return false;
            }

            // Check roles as defined by the DataSource (and optionally operationId)
            boolean inRoles;
            // With known user roles, isUserInRole decides. Otherwise, if the remote-user path ran,
            // every listed role must pass the servlet check; with neither, the check fails.
            if (getUserRoles() != null) {
                inRoles = isUserInRole(rolesList);
            } else if (req != null) {
                // every role of the comma-separated list, as isUserInRole(String) asks
                String[] roles = rolesList.split(",");
                inRoles = true;
                for (int i = 0; i < roles.length; i++) {
                    if (!req.isUserInRole(roles[i].trim())) inRoles = false;
                }
            } else {
                inRoles = false;
            }
            if (!inRoles) {
                securityFailureMessage = "DataSource '" + ds.getName() + "', " +
                        "operationType '" + operationType + "', " +
                        "operationId '" + operationId + "'.  " +
                        "This operation requires role(s) '" + rolesList + "'. " +
                        "User '" + getUserId() + "' fails the role check.";
                return false;
            }
        }

        // Now do the DS-wide velocity "requires" check
        String requires = null;
        // The standard Velocity context for this request; both "requires" expressions below are
        // evaluated against it.
        Map params = Velocity.getStandardContextMap(this);

        // The DataSource "requires" expression must evaluate to a Boolean or to text reading
        // "true" or "false", trimmed and in any case, so " TRUE " passes. Anything else fails.
        // Unlike the binding check below, only null skips this one, so a blank string is still
        // evaluated.
        requires = (String) ds.getConfig().get("requires");

        if (requires != null) {
            Object evaluation = Velocity.evaluate(requires, params);
            Boolean rtnValue = null;
            if (evaluation instanceof Boolean) {
                rtnValue = (Boolean) evaluation;
            } else {
                // in case it might be 'True' or 'TRUE'
                if (evaluation.toString().toLowerCase().trim().equals("true"))
                    rtnValue = new Boolean(true);
                if (evaluation.toString().toLowerCase().trim().equals("false"))
                    rtnValue = new Boolean(false);
            }
            if (rtnValue == null) {
                securityFailureMessage = "DataSource '" + ds.getName() + "', " +
                        "operationType '" + operationType +
                        ".  " + "The \"requires\" check returned a value that could not be " +
                        "interpreted as 'true' or 'false', assuming 'false'.";
            } else if (!rtnValue) {
                securityFailureMessage = "DataSource '" + ds.getName() + "', " +
                        "operationType '" + operationType +
                        ".  " + "Failed the \"requires\" check.";
            }
            // Both an unreadable result and false reject the request; securityFailureMessage has
            // already been set for either case.
            if (rtnValue == null || rtnValue == false) return false;
        }

        // Then check for an operationBinding whose requires clause must be met.
        requires = null;
        // The binding's "requires" is found with the same fallback to the binding without an ID.
        opBinding = ds.getOperationBinding(operationType, operationId);
        if (opBinding != null) {
            requires = (String) opBinding.get("requires");
        }

        if (requires == null && operationId != null && !operationId.equals("")) {
            // Fall back to the operationBinding for this operationType that has no operationId
            List opBindings = (List) dsConfig.get("operationBindings");
            if (opBindings != null) {
                for (int i = 0; i < opBindings.size(); i++) {
                    opBinding = (Map) opBindings.get(i);
                    if (operationType.equals(opBinding.get("operationType"))) {
                        String defaultOpId = (String) opBinding.get("operationId");
                        if (defaultOpId == null || defaultOpId.equals("")) {
                            // We found a singular operationBinding by name, no id
                            requires = (String) opBinding.get("requires");
                            break;
                        }
                    }
                }
            }
        }

        // A blank expression counts as absent, so the request passes.
        if (requires != null && !requires.trim().equals("")) {
            Object evaluation = Velocity.evaluate(requires, params);
            Boolean rtnValue = null;
            if (evaluation instanceof Boolean) {
                rtnValue = (Boolean) evaluation;
            } else {
                // in case it might be 'True' or 'TRUE'
                if (evaluation.toString().toLowerCase().trim().equals("true"))
                    rtnValue = new Boolean(true);
                if (evaluation.toString().toLowerCase().trim().equals("false"))
                    rtnValue = new Boolean(false);
            }
            if (rtnValue == null) {
                securityFailureMessage = "DataSource '" + ds.getName() + "', " +
                        "operationType '" + operationType + "', " +
                        "operationId '" + operationId + "'.  " +
                        "The \"requires\" check returned a value that could not be " +
                        "interpreted as 'true' or 'false', assuming 'false'.";
            } else if (!rtnValue) {
                securityFailureMessage = "DataSource '" + ds.getName() + "', " +
                        "operationType '" + operationType + "', " +
                        "operationId '" + operationId + "'.  " +
                        "Failed the \"requires\" check.";
            }
            // Null means the result could not be read as true or false and is treated as false;
            // otherwise the parsed value decides.
            if (rtnValue == null) return false;
            return rtnValue.booleanValue();
        }
        return true;
    }

    /**
     * Null from the RPCManager makes passesSecurityChecks fall back to the servlet remote user.
     */
    public Boolean getAuthenticated() {
        if (rpc != null) {
            return rpc.getAuthenticated();
        } else {
            // Request came from server code; always succeed
            return new Boolean(true);
        }
    }

    /**
     * Server-side requests get ["*"], so the role check in passesSecurityChecks goes through
     * isUserInRole, which passes them.
     */
    public List getUserRoles() {
        if (rpc != null) {
            return rpc.getUserRoles();
        } else {
            ArrayList rtn = new ArrayList();
            rtn.add("*"); // Users from server code trivially fulfill *any* requirement for roles.
            return rtn;
        }
    }

    /**
     * Set by passesSecurityChecks before it returns false, and used by execute as the
     * SecurityException message.
     */
    protected String securityFailureMessage;

    /**
     * Filled from the servlet remote user during the security checks if not already set;
     * populateModifierAndCreatorFields writes it into modifier and creator fields.
     */
    protected String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Every comma-separated role must be among the user's roles, after trimming. For example,
     * "admin, editor" against roles [admin] gives false, while [admin, editor] gives true.
     */
    public boolean isUserInRole(String roles) {
        // If at server side, always return true (no security checks)
        if (rpc == null) return true;

        List userRoles = rpc.getUserRoles();

        String[] test = roles.split(",");
        List testRoles = new ArrayList();
        for (int i = 0; i < test.length; i++) {
            testRoles.add(test[i].trim());
        }

        if (userRoles.containsAll(testRoles)) {
            return true;
        }

        return false;
    }

    // End security checks


    /**
     Attaches the given RPCManager and its context to this request and marks it as a
     server-side request.
     */
    public void inheritTemplateContext(RPCManager rpc) {
        // Shares the RPCManager's context and marks the request as server-side, so
        // passesSecurityChecks passes it at once.
        this.rpc = rpc;
        context = rpc.getContext();
        isClientRequest = false;           // suppresses security checks for server-side requests
    }

    /**
     * Marks the request as client-side, so the security checks run, and takes the RPCManager's
     * context.
     */
    public void setRPCManager(RPCManager rpc) {
        this.rpc = rpc;
        context = rpc.getContext();
        isClientRequest = true;
    }

    public void setRequestContext(RequestContext context) {
        this.context = context;
    }

    /**
     * For each field with storeWithHash, a non-null string value is replaced by its hash, with the
     * attribute's value passed to hashValue; null values stay null. getValues is read on each
     * step, so the hashed value goes into the request's own map.
     */
    private final void hashFieldValues() throws Exception {
        if (getDataSource() == null) return;
        List fields = getDataSource().getFields();
        for (Iterator i = fields.iterator(); i.hasNext();) {
            DSField field = (DSField) i.next();
            if (field.get("storeWithHash") != null) {
                String value = (String) getValues().get(field.getName());
                if (value != null) {
                    value = DataTools.hashValue(value, (String) field.get("storeWithHash"));
                    getValues().put(field.getName(), value);
                }
            }
        }
    }

    /**
     * Writes modifier and modifierTimestamp on every add and update, overwriting any client value,
     * and creator and creatorTimestamp only on add. The user is getUserId and the timestamp is
     * "transactionDate" from the RPCManager's template context, or the current time without one.
     */
    private final void populateModifierAndCreatorFields(boolean addMode) throws Exception {
        if (getDataSource() == null) return;
        String modifier = getUserId();
        Date modifierTimestamp;
        if (rpc != null) {
            modifierTimestamp = (Date) rpc.getFromTemplateContext("transactionDate");
        } else {
            modifierTimestamp = new Date();
        }

        List fields = getDataSource().getFields();
        for (Iterator i = fields.iterator(); i.hasNext();) {
            DSField field = (DSField) i.next();
            // modifier and modifierTimestamp fields are always set;
            // creator and creatorTimestamp fields only on add
            if ("modifier".equals(field.getType())) {
                getValues().put(field.getName(), modifier);
                continue;
            } else if ("modifierTimestamp".equals(field.getType())) {
                getValues().put(field.getName(), modifierTimestamp);
                continue;
            }

            if (addMode) {
                if ("creator".equals(field.getType())) {
                    getValues().put(field.getName(), modifier);
                } else if ("creatorTimestamp".equals(field.getType())) {
                    getValues().put(field.getName(), modifierTimestamp);
                }
            }
        }
    }

    /**
     * Runs before requestData is assigned in the Map constructor, so nothing here may read the
     * request map.
     */
    private final void initFields() {
        // NON-Persistent fields:
        isClientRequest = false;
        beenThroughDMI = false;
        beenThroughValidation = false;
        operationType = null;
        downloadFieldName = null;
        downloadFileName = null;
        sortBy = null;
        batchSize = FETCH_ALL;
        startRow = 0;
        endRow = DSRequest.ENDROW_UNSET;
        templateContext = new HashMap();
        _allowMultiUpdate = false;
        constraints = null;
        outputs = null;
        operationConfig = null;
        forceInvalidateCache = false;
    }

    /**
     * Runs the full Map constructor on an empty map first, so the name and type given here replace
     * whatever it derived from the missing operation.
     */
    public DSRequest(String dataSourceName, String operationType) {
        this();
        this.operationType = operationType;
        this.dataSourceName = dataSourceName;
    }

    /**
     * Same as the two-argument form, then attaches the RPCManager and marks the request as
     * client-side.
     */
    public DSRequest(String dataSourceName, String operationType, RPCManager rpcManager) {
        this(dataSourceName, operationType);
        setRPCManager(rpcManager);
    }

    /**
     * The app ID is already set by the Map constructor when missing; setting it again here also
     * clears the cached app, so getApp looks it up again later.
     */
    public DSRequest() {
        this(new HashMap());
        setAppID(BUILTIN_APPLICATION);
    }

    /**
     * The caller's map is stored, not copied. The operation type and DataSource name are then
     * derived from the app's operations, the client operationConfig or the operation name, and
     * outputs, sort and paging are read from the parameters and the merged config.
     */
    public DSRequest(Map requestData) {
        initFields();
        this.requestData = requestData;

        // Make sure there is always a criteria object
        if (getRawCriteria() == null) {
            // An empty criteria map ensures getCriteria has a Map to return for requests that send
            // no criteria.
            setCriteria(new HashMap());
        }

        if (getAppID() == null) setAppID(BUILTIN_APPLICATION);

        // A failed app lookup is logged and rethrown as an IllegalArgumentException, so
        // construction fails.
        try {
            app = getApp();
        } catch (Exception e) { log.error("Couldn't fetch app definition", e); throw new IllegalArgumentException(e.getMessage(), e); };

        //operation fields
        String operation = getOperation();

        //look up a client-specified operation config, if any
        Map reqOpConfig = (Map) getParameter("operationConfig");

        // The operation name stands in as the type until one of the sources below supplies a real
        // type.
        operationType = operation;

        //lookup the server side operation config
        Map operations = app.getOperationsMap();
        // An app with no operations gets an empty map, so the lookup below finds no server config
        // instead of throwing.
        if (operations == null) {
            log.error("No operations defined in app '" + getAppID() + "' - creating empty config");
            operations = new HashMap();
        }
        Map serverOpConfig = (Map) operations.get(operation);

        Object dataSource = null;


        // The server config wins; then a client operationConfig that names a dataSource; then the
        // name is split at its last underscore. For example "order_line_update" gives DataSource
        // "order_line" and type "update".
        if (serverOpConfig != null) { //server-side config for this data set

            dataSource = serverOpConfig.get("dataSource");

            if (serverOpConfig.get("type") != null)
                operationType = (String) serverOpConfig.get("type");

            if (dataSource != null) {
                if (dataSource instanceof String) {
                    dataSourceName = (String) dataSource;
                } else { //must be a List
                    // Only the first DataSource of a list is used.
                    List dataSources = (List) dataSource;

                    //NOTE: currently just takes the first datasource
                    dataSourceName = (String) dataSources.get(0);
                }
            }
        } else if (reqOpConfig != null && reqOpConfig.get("dataSource") != null) {
            //it's not configured server side but the client passed the information in
            operationType = (String) reqOpConfig.get("operationType");
            dataSourceName = (String) reqOpConfig.get("dataSource");
            // The repo can only come from a client operationConfig.
            repo = (String) reqOpConfig.get("repo");
        } else if (operation != null && operation.indexOf('_') != -1) {
            //Guess operationType and dataSource name from "<dataSource>_<operationType>"
            operationType = operation.substring(operation.lastIndexOf('_')+1);
            dataSourceName = operation.substring(0, operation.lastIndexOf('_'));
        }

        // Apply constraints and outputs for the user types of a non-builtin app
        if (!getAppID().equals(BUILTIN_APPLICATION)) {
            List qualifiedUserTypes = DataTools.makeList("*");

            try {
                DataTools.addAll(qualifiedUserTypes, app.userIsOfTypes());
            } catch (Exception e) {
                log.error("Can't look up app users", e);
            }
            Iterator i = qualifiedUserTypes.iterator();
            while (i.hasNext()) {
                String userType = (String)i.next();
                addConstraints(app.getConstraintsForUserType(userType, operation));
                addOutputs(app.getOutputsForUserType(userType, operation));
            }
        }

        // Add any outputs
        if (outputs() == null) {
            // The client "outputs" parameter is used only when the user-type step left outputs
            // null. It may be a List or a comma-separated string such as "id,name".
            Object outputs = getParameter("outputs");

            if (outputs instanceof List) setOutputs((List)outputs);
            else if (outputs instanceof String) setOutputs(DataTools.commaSeparatedStringToList((String)outputs));
        }


        // Merge the server-side and client-specified operationConfig configs
        Map opConfig = new HashMap();
        // The server config is merged into a fresh map first and the client config second, so this
        // request's operationConfig never shares a map with the app's operations.
        DataTools.mapMerge(serverOpConfig, opConfig);
        DataTools.mapMerge(reqOpConfig, opConfig);
        setOperationConfig(opConfig);

        //get sort order for this dataset
        Object sortOrder = getParameter("sortBy");
        // A "sortBy" parameter takes precedence over the config's sortBy.
        if (sortOrder == null) sortOrder = opConfig.get("sortBy");
        setSortBy(sortOrder);

        //get size of batch for results
        Object cfgBatchSize = opConfig.get("batchSize");

        // The config's "batchSize" is read, or "resultSize" when it is absent, as a Long or a
        // numeric String; other types are ignored.
        if (cfgBatchSize == null)
        	cfgBatchSize = opConfig.get("resultSize");

        if (cfgBatchSize != null) {
            if (cfgBatchSize instanceof Long) {
                Long longCfgResultSize = (Long) cfgBatchSize;
                setBatchSize(longCfgResultSize.intValue());
            }
            if (cfgBatchSize instanceof String) {
                String stringCfgResultSize = (String) cfgBatchSize;
                setBatchSize(Long.parseLong(stringCfgResultSize));
            }
        }

        // A "resultSize" parameter overrides the config, so a config batchSize of 50 and a
        // parameter of "75" give 75; the parameter must be a String of digits.
        String paramResultSize = (String) getParameter("resultSize");
        if (paramResultSize != null) {
            setBatchSize(Integer.parseInt(paramResultSize));
        }

        // Row bounds may arrive as numbers or strings, since each is parsed from its toString();
        // "20" and 20 both give 20.
        Object startRow = getParameter("startRow");
        if (startRow != null) {
            setStartRow(Long.parseLong(startRow.toString()));
        }

        Object endRow = getParameter("endRow");
        if (endRow != null) {
           setEndRow(Long.parseLong(endRow.toString()));
        }
    }

    /**
     * Requires an operation name, then sets the context before parseUploadedFiles, which reads the
     * HTTP request from it. It marks the request as client-side without attaching an RPCManager.
     */
    public DSRequest(Map requestData, RequestContext context) throws Exception {
        this(requestData);
        if (getOperation() == null) throw new Exception("operation not specified");
        setRequestContext(context);
        isClientRequest = true;
        parseUploadedFiles();
    }
}
