/*
 * Runs DataSource operations against one SQL table over JDBC. execute takes a connection from
 * SQLConnectionManager, sends the request to fetch, add, update or a DELETE by primary key, and
 * frees the connection in a finally block. The SQL text is built by where, fetch, add and update
 * from column names and "?" placeholders. The values travel beside it as {DSField, value} pairs in
 * a params list, which bind converts through toFieldType and sets in order, so each builder must
 * append its pair at the moment it appends its placeholder. fromTable builds a DataSource of this
 * class from a table's JDBC metadata.
 */
package com.belvenix.sql;

import com.belvenix.datasource.DSField;
import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.datasource.DataSource;
import com.belvenix.interfaces.ISQLDataSource;
import com.belvenix.log.Logger;
import com.belvenix.util.DataTools;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A DataSource over a SQL table (serverType "sql"): the table tableName (else the DataSource's
 * ID) of the database dbName (else sql.defaultDatabase). Fetch selects the rows matching the
 * criteria (equality on fields), sorted by sortBy ("-field" descending), from startRow to endRow;
 * add inserts the values and answers the new row with its generated key; update and remove act on
 * the row named by the primary key. Field names are the column names; every value is bound as a
 * parameter, converted to its field's type.
 */
public class SQLDataSource extends DataSource implements ISQLDataSource {

    private static Logger log = new Logger(SQLDataSource.class.getName());

    // field type -> the Java class its values are bound as
    static Map valueClasses = new HashMap();
    static {
        // These field types are bound as Long, Double, Boolean or java.sql date and time values; a
        // type absent here, such as text or binary, is bound as the value given.
        String[] longs = {"integer", "intEnum", "sequence"};
        for (int i = 0; i < longs.length; i++) valueClasses.put(longs[i], Long.class);
        valueClasses.put("float", Double.class);
        valueClasses.put("boolean", Boolean.class);
        valueClasses.put("date", java.sql.Date.class);
        valueClasses.put("time", java.sql.Time.class);
        String[] stamps = {"datetime", "creatorTimestamp", "modifierTimestamp"};
        for (int i = 0; i < stamps.length; i++) valueClasses.put(stamps[i], java.sql.Timestamp.class);
    }

    /**
     * A missing or empty tableName falls back to the DataSource's ID; the name is placed into the
     * SQL text as it stands.
     */
    public String getTableName() {
        String tableName = (String)getConfig().get("tableName");
        return tableName == null || tableName.length() == 0 ? getID() : tableName;
    }

    // the configured database, or the default one
    public String getDBName() throws Exception {
        // A null or empty dbName becomes sql.defaultDatabase, and SQLConnectionManager throws when
        // that is unset too.
        return SQLConnectionManager.getDBName((String)getConfig().get("dbName"));
    }

    // The framework runs each operation on its own auto-commit connection and opens no
    // transaction spanning requests, so a request never has a transactional connection.
    public Connection getTransactionalConnection(DSRequest request) throws Exception {
        return null;
    }

    /**
     * The connection comes from the database's pool, or is a fresh one when its pool.enabled is
     * false; freeConnection returns it to the pool or closes it accordingly.
     */
    public Connection getConnection() throws Exception {
        return SQLConnectionManager.getConnection(getDBName());
    }

    public void freeConnection(Connection connection) throws Exception {
        SQLConnectionManager.free(connection);
    }

    public DSResponse execute(DSRequest request) throws Exception {
        String operationType = request.getOperationType();
        DSResponse response = new DSResponse(this);
        Connection conn = getTransactionalConnection(request);
        // With this class's getTransactionalConnection the request brings no connection, so one is
        // taken here and freed in the finally block, also on the early failure returns.
        boolean own = conn == null;
        if (own) conn = getConnection();
        try {
            if (isFetch(operationType)) {
                fetch(conn, request, response);
            } else if (isAdd(operationType)) {
                response.setData(add(conn, request.getValues()));
            } else if ("update".equals(operationType) || isRemove(operationType)) {
                Map key = primaryKeyValues(request);
                // A null key means no primary key is declared or one has no value; refusing here
                // keeps an empty WHERE clause from making the DELETE or UPDATE reach every row of
                // the table.
                if (key == null) {
                    response.setFailure();
                    response.setData(operationType + " on DataSource " + getID() + " needs a value for each primary key field " + primaryKeys());
                    return response;
                }
                if (isRemove(operationType)) {
                    List params = new ArrayList();
                    // The remove answers the key it used whatever the row count, so removing an
                    // absent row still succeeds.
                    executeUpdate(conn, "DELETE FROM " + getTableName() + where(key, params), params);
                    response.setData(key);
                } else {
                    response.setData(update(conn, key, request.getValues()));
                }
            } else {
                response.setFailure();
                response.setData("SQL DataSource " + getID() + " does not support the operation type " + operationType);
                return response;
            }
            // Success is set only when the operation returned; an exception passes to the caller
            // after the connection is freed.
            response.setStatus(DSResponse.STATUS_SUCCESS);
            return response;
        } finally {
            if (own) freeConnection(conn);
        }
    }

    void fetch(Connection conn, DSRequest request, DSResponse response) throws Exception {
        List params = new ArrayList();
        String where = where(request.getCriteria(), params);
        StringBuffer sql = new StringBuffer("SELECT * FROM ").append(getTableName()).append(where);
        List sortBy = request.getSortByFields();
        String separator = " ORDER BY ";
        // Sort names that match no field are skipped, and the separator changes only after a
        // column is written: sortBy ["-name", "bogus", "id"] gives " ORDER BY name DESC, id".
        for (int i = 0; sortBy != null && i < sortBy.size(); i++) {
            String name = (String)sortBy.get(i);
            boolean descending = name.startsWith("-");
            DSField field = getField(descending ? name.substring(1) : name);
            if (field == null) continue;
            sql.append(separator).append(field.getName()).append(descending ? " DESC" : "");
            separator = ", ";
        }
        // A negative start counts as 0 and a negative end means no limit; setMaxRows(end) caps the
        // rows the driver returns, since rows before start are read and thrown away.
        long start = Math.max(request.getStartRow(), 0), end = request.getEndRow();
        List rows = new ArrayList();
        PreparedStatement ps = prepare(conn, sql.toString(), params);
        try {
            if (end >= 0) ps.setMaxRows((int)end);
            ResultSet rs = ps.executeQuery();
            // Skips the first start rows by reading them, stopping early when the result is
            // shorter; the next loop keeps rows until end - start are held. With start 20 and end
            // 30, maxRows is 30, twenty rows are skipped and ten kept.
            for (long i = 0; i < start && rs.next(); i++);
            while ((end < 0 || start + rows.size() < end) && rs.next()) rows.add(toRecord(rs));
        } finally {
            ps.close();
        }
        // When the whole result was read (start 0, no end), the rows read are the total; otherwise
        // COUNT(*) runs with the same WHERE text and params list, so both statements bind alike.
        // With 57 matching rows, start 20 and end 30, the response holds ten rows, startRow 20,
        // endRow 30 and totalRows 57.
        long total = start + rows.size();
        if (start > 0 || end >= 0) {
            ps = prepare(conn, "SELECT COUNT(*) FROM " + getTableName() + where, params);
            try {
                ResultSet rs = ps.executeQuery();
                rs.next();
                total = rs.getLong(1);
            } finally {
                ps.close();
            }
        }
        response.setData(rows);
        response.setStartRow(start);
        response.setEndRow(start + rows.size());
        response.setTotalRows(total);
    }

    // inserts the values of fields; answers the new row as the table has it
    Map add(Connection conn, Map values) throws Exception {
        StringBuffer columns = new StringBuffer(), marks = new StringBuffer();
        List params = new ArrayList();
        for (Iterator i = getFields().iterator(); values != null && i.hasNext();) {
            DSField field = (DSField)i.next();
            // Only fields with a non-null value are inserted, so columns left out take the table's
            // defaults; keys of values that name no field are ignored.
            if (values.get(field.getName()) == null) continue;
            columns.append(params.isEmpty() ? "" : ", ").append(field.getName());
            marks.append(params.isEmpty() ? "?" : ", ?");
            params.add(new Object[] {field, values.get(field.getName())});
        }
        String sql = "INSERT INTO " + getTableName() + " (" + columns + ") VALUES (" + marks + ")";
        log.debug(sql);
        Map key = new LinkedHashMap();
        // RETURN_GENERATED_KEYS lets a key the database generates, such as a sequence column, be
        // read back after the insert.
        PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
        try {
            bind(ps, params);
            ps.executeUpdate();
            ResultSet keys = ps.getGeneratedKeys();
            boolean generated = keys.next();
            for (Iterator i = primaryKeys().iterator(); i.hasNext();) {
                String name = (String)i.next();
                Object value = values.get(name);
                // A key value the caller supplied wins; only a missing one is taken from the
                // generated keys.
                if (value == null && generated) value = generatedKey(keys, name);
                key.put(name, value);
            }
        } finally {
            ps.close();
        }
        // The row is read back only when every primary key has a value, so generated and default
        // columns appear in the answer; without a primary key, or with a key still unknown, the
        // submitted values are answered. For values {name: "a"} and generated id 5, the answer is
        // the row fetched WHERE id = 5.
        Map row = key.isEmpty() || key.containsValue(null) ? null : fetchRow(conn, key);
        return row != null ? row : values;
    }

    // the generated key of that column, or the only generated column
    static Object generatedKey(ResultSet keys, String name) throws Exception {
        ResultSetMetaData md = keys.getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            // The key column is matched by label ignoring case; when no label matches but exactly
            // one column was generated, that column is taken, and otherwise null.
            if (name.equalsIgnoreCase(md.getColumnLabel(i))) return keys.getObject(i);
        }
        return md.getColumnCount() == 1 ? keys.getObject(1) : null;
    }

    Map update(Connection conn, Map key, Map values) throws Exception {
        StringBuffer sql = new StringBuffer("UPDATE ").append(getTableName()).append(" SET ");
        List params = new ArrayList();
        for (Iterator i = getFields().iterator(); values != null && i.hasNext();) {
            DSField field = (DSField)i.next();
            // Key fields are skipped because they go into the WHERE clause, and so are fields
            // absent from values; a field present with a null value is set to NULL, unlike add,
            // which leaves null values out.
            if (key.containsKey(field.getName()) || !values.containsKey(field.getName())) continue;
            sql.append(params.isEmpty() ? "" : ", ").append(field.getName()).append(" = ?");
            params.add(new Object[] {field, values.get(field.getName())});
        }
        // The SET pairs are in params before where appends the key pairs, matching the placeholder
        // order; with nothing to set no UPDATE runs and the current row is still answered, or null
        // when the key matches none.
        if (!params.isEmpty()) executeUpdate(conn, sql + where(key, params), params);
        return fetchRow(conn, key);
    }

    Map fetchRow(Connection conn, Map key) throws Exception {
        List params = new ArrayList();
        PreparedStatement ps = prepare(conn, "SELECT * FROM " + getTableName() + where(key, params), params);
        try {
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read; null when none matches.
            return rs.next() ? toRecord(rs) : null;
        } finally {
            ps.close();
        }
    }

    public List primaryKeys() {
        List names = new ArrayList();
        for (Iterator i = getFields().iterator(); i.hasNext();) {
            DSField field = (DSField)i.next();
            // The primaryKey flag counts whether it is given as Boolean true or as the string
            // "true"; names follow the order of getFields.
            if (Boolean.TRUE.equals(field.get("primaryKey")) || "true".equals(field.get("primaryKey"))) names.add(field.getName());
        }
        return names;
    }

    // the primary key of the row an update or remove acts on (from the criteria, old values or
    // values), or null when a key field has no value
    Map primaryKeyValues(DSRequest request) {
        Map[] sources = {request.getCriteria(), request.getOldValues(), request.getValues()};
        Map key = new LinkedHashMap();
        List names = primaryKeys();
        for (Iterator i = names.iterator(); i.hasNext();) {
            String name = (String)i.next();
            // Sources are tried in the order criteria, old values, values, and the first non-null
            // value wins for each key field: with key id, criteria lacking id and old values {id:
            // 7}, the key is {id: 7}.
            for (int j = 0; j < sources.length && key.get(name) == null; j++) {
                if (sources[j] != null && sources[j].get(name) != null) key.put(name, sources[j].get(name));
            }
            if (key.get(name) == null) return null;
        }
        // With no primary key declared the key is null, so update and remove refuse the request.
        return names.isEmpty() ? null : key;
    }

    // " WHERE a = ? AND b IS NULL" for the entries of criteria that name fields
    String where(Map criteria, List params) {
        StringBuffer sql = new StringBuffer();
        for (Iterator i = criteria == null ? null : criteria.entrySet().iterator(); i != null && i.hasNext();) {
            Map.Entry entry = (Map.Entry)i.next();
            DSField field = getField(String.valueOf(entry.getKey()));
            // Criteria entries naming no field are dropped silently.
            if (field == null) continue;
            sql.append(sql.length() == 0 ? " WHERE " : " AND ").append(field.getName());
            // A null value gives IS NULL and adds no pair, which keeps the number of placeholders
            // equal to the size of params.
            if (entry.getValue() == null) {
                sql.append(" IS NULL");
            } else {
                sql.append(" = ?");
                params.add(new Object[] {field, entry.getValue()});
            }
        }
        return sql.toString();
    }

    // the row as a record: each column under the name of its field (matched ignoring case)
    Map toRecord(ResultSet rs) throws Exception {
        ResultSetMetaData md = rs.getMetaData();
        Map record = new LinkedHashMap();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            String name = md.getColumnLabel(i);
            for (Iterator f = getFieldNames().iterator(); f.hasNext();) {
                String fieldName = (String)f.next();
                // A column matching no field keeps the label the driver reports; a label
                // FIRST_NAME and a field first_name give the key first_name. Values are taken by
                // getObject without conversion.
                if (fieldName.equalsIgnoreCase(name)) name = fieldName;
            }
            record.put(name, rs.getObject(i));
        }
        return record;
    }

    static PreparedStatement prepare(Connection conn, String sql, List params) throws Exception {
        log.debug(sql);
        // The caller owns the statement and must close it, as fetch, fetchRow and executeUpdate
        // do.
        PreparedStatement ps = conn.prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    static int executeUpdate(Connection conn, String sql, List params) throws Exception {
        PreparedStatement ps = prepare(conn, sql, params);
        try {
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    // params: {DSField, value} pairs; each value converted to its field's type
    static void bind(PreparedStatement ps, List params) throws Exception {
        for (int i = 0; i < params.size(); i++) {
            Object[] param = (Object[])params.get(i);
            // JDBC parameter indexes start at 1, so the i-th pair fills the i-th placeholder.
            ps.setObject(i + 1, toFieldType((DSField)param[0], param[1]));
        }
    }

    public static Object toFieldType(DSField field, Object value) throws Exception {
        Class type = (Class)valueClasses.get(field.getType());
        if (type == null || value == null) return value;
        // For a typed field an empty string is stored as NULL rather than converted; text and
        // other unlisted types keep "".
        if ("".equals(value)) return null;
        return DataTools.convertType(type, value);
    }

    /**
     * A DataSource of the table tableName (found as given, in upper or in lower case) of the
     * database dbName (null: the default one), built from its JDBC metadata: a field per column
     * with its name, type, length (text), primaryKey and required. config (a Map, or null) adds
     * to or overrides the settings built. Null when there is no such table.
     */
    public static DataSource fromTable(Object config, String tableName, String schema, String ID, String serverType, String dbName) throws Exception {
        // The connection is freed in the finally block, also when no table is found and null is
        // answered.
        Connection conn = SQLConnectionManager.getConnection(dbName);
        try {
            DatabaseMetaData md = conn.getMetaData();
            // Metadata lookups match the name in the case the database stores, so the name is
            // tried as given, then in upper and then lower case; the first variant with columns
            // wins, and the TABLE_NAME it reports is used from then on.
            String[] names = {tableName, tableName.toUpperCase(), tableName.toLowerCase()};
            List fields = new ArrayList();
            Map byName = new HashMap();
            String table = null;
            for (int n = 0; n < names.length && table == null; n++) {
                ResultSet rs = md.getColumns(null, schema, names[n], null);
                while (rs.next()) {
                    table = rs.getString("TABLE_NAME");
                    boolean autoIncrement = "YES".equals(rs.getString("IS_AUTOINCREMENT"));
                    Map field = new LinkedHashMap();
                    field.put("name", rs.getString("COLUMN_NAME"));
                    field.put("type", fieldType(rs.getInt("DATA_TYPE"), rs.getInt("DECIMAL_DIGITS"), autoIncrement));
                    if ("text".equals(field.get("type"))) field.put("length", new Long(rs.getLong("COLUMN_SIZE")));
                    // A NOT NULL column is marked required unless it is auto-increment, so an add
                    // need not supply a generated key.
                    if (rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls && !autoIncrement) field.put("required", Boolean.TRUE);
                    fields.add(field);
                    byName.put(field.get("name"), field);
                }
                rs.close();
            }
            if (table == null) return null;
            // Primary keys are looked up under the reported table name and flag the fields already
            // built; a key column with no such field is ignored.
            ResultSet rs = md.getPrimaryKeys(null, schema, table);
            while (rs.next()) {
                Map field = (Map)byName.get(rs.getString("COLUMN_NAME"));
                if (field != null) field.put("primaryKey", Boolean.TRUE);
            }
            rs.close();
            Map dsConfig = new LinkedHashMap();
            // ID defaults to tableName as the caller gave it, not in the case the database
            // reported.
            dsConfig.put("ID", ID != null ? ID : tableName);
            dsConfig.put("serverType", serverType != null ? serverType : "sql");
            dsConfig.put("tableName", table);
            if (dbName != null) dsConfig.put("dbName", dbName);
            dsConfig.put("fields", fields);
            // Entries of config replace the built ones whole, so a fields entry there replaces
            // every built field.
            if (config instanceof Map) dsConfig.putAll((Map)config);
            SQLDataSource ds = new SQLDataSource();
            ds.init(dsConfig);
            return ds;
        } finally {
            SQLConnectionManager.free(conn);
        }
    }

    static String fieldType(int sqlType, int decimalDigits, boolean autoIncrement) {
        // NUMERIC or DECIMAL with no decimal digits is an integer, or a sequence when
        // auto-increment, while NUMERIC(10,2) gives float; character, CLOB and any other unlisted
        // types map to text.
        switch (sqlType) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                return autoIncrement ? "sequence" : "integer";
            case Types.DECIMAL: case Types.NUMERIC:
                return decimalDigits == 0 ? (autoIncrement ? "sequence" : "integer") : "float";
            case Types.REAL: case Types.FLOAT: case Types.DOUBLE:
                return "float";
            case Types.BIT: case Types.BOOLEAN:
                return "boolean";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                return "datetime";
            case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: case Types.BLOB:
                return "binary";
            default:
                return "text";
        }
    }

}
