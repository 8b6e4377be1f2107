package com.belvenix.datasource;

import com.belvenix.base.Config;
import com.belvenix.log.Logger;
import com.belvenix.util.DataTools;
import com.belvenix.xml.XML;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A DataSource built from its <ID>.ds.xml definition: the file's attributes and elements become
 * its configuration, read by the framework's own schema DataSources ("DataSource",
 * "DataSourceField", ...) which give the properties their types.
 */
public class DataSource extends BasicDataSource {

    private static Logger log = new Logger(DataSource.class.getName());

    // class-path folder of the framework's own DataSources, looked in after project.datasources
    public static final String FRAMEWORK_FOLDER = "com/belvenix/schema/";

    // definition parts that are not records, by the type the schema gives them
    static Map converters = new HashMap();
    // simple types a schema gives a property, as the Java class of its value
    static Map simpleTypes = new HashMap();
    // the DataSource class of each serverType; others are plain DataSources
    static Map serverTypeClasses = new HashMap();
    static {
        converters.put("ValueMap", new ValueMap());
        converters.put("UserTypeFieldMap", new UserTypeFieldMap());
        simpleTypes.put("text", String.class);
        simpleTypes.put("boolean", Boolean.class);
        simpleTypes.put("integer", Long.class);
        simpleTypes.put("float", Double.class);
        serverTypeClasses.put("sql", "com.belvenix.sql.SQLDataSource");
        serverTypeClasses.put("hibernate", "com.belvenix.hibernate.HibernateDataSource");
    }

    Map config;
    List fields;
    String configFilename;
    // found in the framework folder (DataSourceManager shares such instances)
    boolean framework;
    // handed out by DataSourceManager, so it may go back to its pool
    boolean managed;

    /** Takes the configuration; subclasses overriding this call it first. */
    public void init(Map config) {
        this.config = config;
        fields = new ArrayList();
        List fieldConfigs = (List)config.get("fields");
        if (fieldConfigs == null) return;
        for (Iterator i = fieldConfigs.iterator(); i.hasNext();) fields.add(new DSField((Map)i.next()));
    }

    public static DataSource forName(String name) throws Exception {
        String folder = Config.getGlobal().getPath("project.datasources");
        if (folder != null) {
            File file = new File(folder, name + ".ds.xml");
            if (file.isFile()) return load(file.toURI().toURL(), false);
        }
        URL url = DataSource.class.getClassLoader().getResource(FRAMEWORK_FOLDER + name + ".ds.xml");
        return url == null ? null : load(url, true);
    }

    public static DataSource forName(String name, String repo) throws Exception {
        if (repo == null || "".equals(repo)) return forName(name);
        File file = new File(RepoRegistry.loadRepo(repo).getLocation(), name + ".ds.xml");
        return file.isFile() ? load(file.toURI().toURL(), false) : null;
    }

    // reads a definition through the "DataSource" schema and makes the DataSource of its serverType
    static DataSource load(URL url, boolean framework) throws Exception {
        Element root;
        InputStream in = url.openStream();
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } finally {
            in.close();
        }
        DataSource schema = DataSourceManager.getDataSource("DataSource");
        Map config;
        try {
            config = (Map)toRecord(schema, root, new ValidationContext());
        } finally {
            DataSourceManager.free(schema);
        }
        if (config == null) config = new LinkedHashMap();
        String className = (String)serverTypeClasses.get(config.get("serverType"));
        DataSource ds = className == null ? new DataSource() : (DataSource)Class.forName(className).newInstance();
        ds.init(config);
        ds.configFilename = "file".equals(url.getProtocol()) ? new File(url.toURI()).getPath() : url.toString();
        ds.framework = framework;
        // records given in the definition follow the DataSource's own field types
        for (Iterator i = XML.getElementChildren(root).iterator(); i.hasNext();) {
            Element child = (Element)i.next();
            if ("cacheData".equals(child.getTagName())) config.put("cacheData", ds.toRecords(child));
        }
        log.debug("Loaded DataSource " + ds.getName() + " from " + ds.configFilename);
        return ds;
    }

    // while the schemas of definitions load, what reading their own files needs of them
    static DataSource bootstrap(String name) {
        Map field = new HashMap();
        if ("DataSource".equals(name)) {
            field.put("name", "fields");
            field.put("type", "DataSourceField");
            field.put("multiple", Boolean.TRUE);
        } else if ("DataSourceField".equals(name)) {
            field.put("name", "multiple");
            field.put("type", "boolean");
        } else return null;
        Map config = DataTools.buildMap("ID", name);
        config.put("fields", DataTools.buildList(field));
        DataSource ds = new DataSource();
        ds.init(config);
        return ds;
    }

    public static boolean isAdd(String operationType) {
        return "add".equals(operationType);
    }

    public static boolean isFetch(String operationType) {
        return "fetch".equals(operationType);
    }

    public static boolean isRemove(String operationType) {
        return "remove".equals(operationType);
    }

    /**
     * Validates the values of an add, or the values an update sends, against each field's
     * validators and its required flag, with "dataSource" and "field" in the template context.
     * Element 0 of the List is the ErrorReport, null when the values are valid.
     */
    public static List validateDSRequest(DataSource ds, DSRequest dsRequest) throws Exception {
        com.belvenix.util.ErrorReport errors = null;
        String operationType = dsRequest.getOperationType();
        Map values = dsRequest.getValues();
        if (ds != null && values != null && (isAdd(operationType) || "update".equals(operationType))) {
            ValidationContext context = new ValidationContext();
            context.setCurrentDataSource(ds);
            context.setCurrentRecord(values);
            context.setRequestContext(dsRequest.getRequestContext());
            context.addToTemplateContext("dataSource", ds);
            for (Iterator i = ds.getFields().iterator(); i.hasNext();) {
                DSField field = (DSField)i.next();
                if (!isAdd(operationType) && !values.containsKey(field.getName())) continue;
                List validators = new ArrayList();
                if ("true".equals(String.valueOf(field.get("required")))) validators.add("required");
                List declared = DataTools.makeListIfSingle(field.get("validators"));
                if (declared != null) validators.addAll(declared);
                if (validators.isEmpty()) continue;
                context.addToTemplateContext("field", field);
                errors = com.belvenix.util.Validator.validateField(values, field.getName(), validators, context, errors);
            }
        }
        List result = new ArrayList();
        result.add(errors);
        return result;
    }

    // elements as records of no schema: attributes and child elements, or the text of a bare one
    public static Object recordsFromXML(List elements) throws Exception {
        List records = new ArrayList();
        for (Iterator i = elements.iterator(); i.hasNext();) records.add(toRecord(null, (Element)i.next(), null));
        return records;
    }

    /**
     * null when the request's values are valid; else a response with the validation status and
     * the errors of its values.
     */
    public DSResponse validateDSRequest(DSRequest dsRequest) throws Exception {
        com.belvenix.util.ErrorReport errors = (com.belvenix.util.ErrorReport)validateDSRequest(this, dsRequest).get(0);
        if (errors == null) return null;
        DSResponse response = new DSResponse(this);
        response.setErrorReport(errors);
        return response;
    }

    public DSField getField(String fieldName) {
        for (Iterator i = fields.iterator(); i.hasNext();) {
            DSField field = (DSField)i.next();
            if (fieldName != null && fieldName.equals(field.getName())) return field;
        }
        return null;
    }

    public List getFields() {
        return fields;
    }

    public List getFieldNames() {
        List names = new ArrayList();
        for (Iterator i = fields.iterator(); i.hasNext();) names.add(((DSField)i.next()).getName());
        return names;
    }

    /**
     * The binding of this operationType with this operationId; with no operationId (or the
     * automatic one) or none matching, the binding of the operationType without operationId.
     */
    public Map getOperationBinding(String operationType, String operationId) {
        List bindings = (List)config.get("operationBindings");
        if (bindings == null || operationType == null) return null;
        if (operationId != null && operationId.equals(getAutoOperationId(operationType))) operationId = null;
        Map typeBinding = null;
        for (Iterator i = bindings.iterator(); i.hasNext();) {
            Map binding = (Map)i.next();
            if (!operationType.equals(binding.get("operationType"))) continue;
            Object id = binding.get("operationId");
            if (operationId != null && operationId.equals(id)) return binding;
            if ((id == null || "".equals(id)) && typeBinding == null) typeBinding = binding;
        }
        return typeBinding;
    }

    public Map getConfig() {
        return config;
    }

    public String getName() {
        return (String)config.get("ID");
    }

    public String getID() {
        return getName();
    }

    public String getType() {
        return (String)config.get("serverType");
    }

    // the operationId the client gives an operation that has none: "<ID>_<operationType>"
    public String getAutoOperationId(String operationType) {
        return getName() + "_" + operationType;
    }

    public Map getServerObjectConfig() {
        return (Map)config.get("serverObject");
    }

    public boolean dropExtraFieldsDefined() {
        return config.get("dropExtraFields") != null;
    }

    public boolean dropExtraFields() {
        return DataTools.getBoolean(config, "dropExtraFields");
    }

    public String getConfigFilename() {
        return configFilename;
    }

    /**
     * Whether record matches criteria: plain field=value criteria, or the client's AdvancedCriteria
     * (operator, fieldName, value, start, end, sub-criteria), evaluated by DefaultOperators.
     */
    public boolean matchesCriteria(Map record, Map criteria) throws Exception {
        return new com.belvenix.criteria.Evaluator().evaluateCriterion(record, com.belvenix.criteria.Evaluator.buildCriterion(criteria));
    }

    public boolean hasRecord(String fieldName, Object value) throws Exception {
        DSRequest request = new DSRequest(getName(), "fetch");
        request.setDataSource(this);
        request.setCriteria(DataTools.buildMap(fieldName, value));
        DSResponse response = execute(request);
        if (response.getStatus() < 0) throw new Exception("Fetch on DataSource " + getName() + " failed: " + response.getData());
        Object data = response.getData();
        return data instanceof List ? !((List)data).isEmpty() : data != null;
    }

    /**
     * Runs the request. A DataSource with no serverType fetches from the records its definition
     * gives (cacheData) and cannot change them; SQL and Hibernate DataSources override this.
     */
    public DSResponse execute(DSRequest request) throws Exception {
        DSResponse response = new DSResponse(this);
        if (!isFetch(request.getOperationType())) {
            response.setFailure();
            response.setData("DataSource " + getName() + " has no serverType: it can only fetch the records of its definition");
            return response;
        }
        List matches = new ArrayList();
        List records = (List)config.get("cacheData");
        Map criteria = request.getCriteria();
        for (int i = 0; records != null && i < records.size(); i++) {
            Map record = (Map)records.get(i);
            if (criteria == null || matchesCriteria(record, criteria)) matches.add(record);
        }
        response.setData(matches);
        response.setStatus(DSResponse.STATUS_SUCCESS);
        response.setStartRow(0);
        response.setEndRow(matches.size());
        response.setTotalRows(matches.size());
        return response;
    }

    // an Element's children (or a List of Elements) as records of this DataSource
    public Object toRecords(Object data) throws Exception {
        List elements;
        if (data instanceof Element) elements = XML.getElementChildren((Element)data);
        else if (data instanceof List) elements = (List)data;
        else return data;
        ValidationContext context = new ValidationContext();
        List records = new ArrayList();
        for (Iterator i = elements.iterator(); i.hasNext();) {
            Object element = i.next();
            records.add(element instanceof Element ? toRecord(this, (Element)element, context) : element);
        }
        return records;
    }

    public Object toRecord(Object obj, ValidationContext context) throws Exception {
        if (!(obj instanceof Element)) return obj;
        return toRecord(this, (Element)obj, context);
    }

    /**
     * An element as a record of schema (null: no schema): its attributes and child elements. A
     * child whose schema field names a type goes through that type (a converter or a schema
     * DataSource, a List of its records when the field is multiple); an element with neither
     * attributes nor child elements is its text.
     */
    static Object toRecord(DataSource schema, Element element, ValidationContext context) throws Exception {
        List children = XML.getElementChildren(element);
        if (children.isEmpty() && !element.hasAttributes()) return XML.toSimpleValue(element);
        Map record = new LinkedHashMap();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr)attributes.item(i);
            String name = attribute.getName();
            record.put(name, typed(schema == null ? null : schema.getField(name), attribute.getValue()));
        }
        for (Iterator i = children.iterator(); i.hasNext();) {
            Element child = (Element)i.next();
            String name = child.getTagName();
            DSField field = schema == null ? null : schema.getField(name);
            String type = field == null ? null : field.getType();
            BasicDataSource typeDS = (BasicDataSource)converters.get(type);
            if (typeDS == null && type != null && !simpleTypes.containsKey(type)) typeDS = context.getType(type);
            Object value;
            if (field != null && "true".equals(String.valueOf(field.get("multiple"))) && !converters.containsKey(type)) {
                value = typeDS instanceof DataSource ? ((DataSource)typeDS).toRecords(child)
                                                     : recordsFromXML(XML.getElementChildren(child));
            } else if (typeDS != null) {
                value = typeDS.toRecord(child, context);
            } else {
                value = typed(field, toRecord(null, child, context));
            }
            DataTools.putCombinedList(record, name, value);
        }
        return record;
    }

    // a String value in the Java type its schema field gives it
    static Object typed(DSField field, Object value) {
        Class type = field == null ? null : (Class)simpleTypes.get(field.getType());
        if (type == null || !(value instanceof String)) return value;
        try {
            return DataTools.convertType(type, value);
        } catch (Exception e) {
            log.warn("Field " + field.getName() + ": '" + value + "' is not of type " + field.getType());
            return value;
        }
    }

}
