package com.belvenix.datasource;

import java.util.List;
import java.util.Map;

/**
 * A DataSource built from its <ID>.ds.xml definition.
 */
public class DataSource extends BasicDataSource {

    // SKELETON
    public static DataSource forName(String name) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static DataSource forName(String name, String repo) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static boolean isAdd(String operationType) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static boolean isFetch(String operationType) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static boolean isRemove(String operationType) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static List validateDSRequest(DataSource ds, DSRequest dsRequest) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static Object recordsFromXML(List elements) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public DSResponse validateDSRequest(DSRequest dsRequest) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public DSField getField(String fieldName) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public List getFields() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public List getFieldNames() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Map getOperationBinding(String operationType, String operationId) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Map getConfig() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getName() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getID() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getType() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getAutoOperationId(String operationType) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Map getServerObjectConfig() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public boolean dropExtraFieldsDefined() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public boolean dropExtraFields() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getConfigFilename() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public boolean matchesCriteria(Map record, Map criteria) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public boolean hasRecord(String fieldName, Object value) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object toRecords(Object data) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
