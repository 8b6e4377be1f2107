/*
 * Exercises the SQL DataSource sqlItem through DSRequest against an H2 table that is rebuilt
 * before every test with five rows. The tests check equality criteria, sorting and paging on
 * fetch, add, update and remove by primary key, and SQLDataSource.fromTable, which builds a
 * DataSource from JDBC metadata.
 */
package com.belvenix.sql;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.belvenix.datasource.DSField;
import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.datasource.DataSource;

// the SQL DataSource sqlItem over the table sqlItem of the H2 test database (the default one)
public class SqlDataSourceTest {

    @Before
    public void table() throws Exception {
        Connection conn = SQLConnectionManager.getNewConnection("test");
        Statement s = conn.createStatement();
        // Dropping and recreating the table restarts the auto-increment, so the five rows get keys
        // 1 to 5 and the next add gets 6.
        s.executeUpdate("DROP TABLE IF EXISTS sqlItem");
        s.executeUpdate("CREATE TABLE sqlItem (itemId BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40) NOT NULL, price DOUBLE, qty INT)");
        s.executeUpdate("INSERT INTO sqlItem (name, price, qty) VALUES ('bolt', 0.5, 2), ('nut', 0.2, 2), ('gear', 7, 1), ('axle', 12, 2), ('cog', 3, 5)");
        conn.close();
    }

    /**
     * A null criteria or values map is simply not set on the request.
     */
    static DSResponse run(String operationType, Map criteria, Map values) throws Exception {
        DSRequest request = new DSRequest("sqlItem", operationType);
        if (criteria != null) request.setCriteria(criteria);
        if (values != null) request.setValues(values);
        return request.execute();
    }

    static Map map(String key, Object value) {
        Map map = new HashMap();
        map.put(key, value);
        return map;
    }

    /**
     * Joins the name column with spaces so that both row order and contents can be compared as one
     * string.
     */
    static String names(List rows) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < rows.size(); i++) sb.append(((Map)rows.get(i)).get("name")).append(' ');
        return sb.toString().trim();
    }

    // fetch: equality criteria (a String bound as the integer field's type), sortBy "-" descending
    @Test
    public void fetchFiltersAndSorts() throws Exception {
        DSRequest request = new DSRequest("sqlItem", "fetch");
        request.setCriteria(map("qty", "2"));
        request.setSortBy("-price");
        DSResponse response = request.execute();
        assertEquals(DSResponse.STATUS_SUCCESS, response.getStatus());
        // The rows with qty 2 are bolt 0.5, nut 0.2 and axle 12, so descending price gives axle,
        // bolt, nut.
        assertEquals("axle bolt nut", names((List)response.getData()));
        Map row = (Map)((List)response.getData()).get(0);
        // Row keys come out in the table's column order.
        assertEquals("[itemId, name, price, qty]", row.keySet().toString());
        assertEquals(3, response.getTotalRows());
    }

    @Test
    public void fetchPages() throws Exception {
        DSRequest request = new DSRequest("sqlItem", "fetch");
        request.setSortBy("name");
        request.setStartRow(1);
        request.setEndRow(3);
        DSResponse response = request.execute();
        // Sorted by name the rows are axle, bolt, cog, gear, nut; start 1 and end 3 with the end
        // excluded give bolt and cog, while totalRows still counts all 5.
        assertEquals("bolt cog", names((List)response.getData()));
        assertEquals(1, response.getStartRow());
        assertEquals(3, response.getEndRow());
        assertEquals(5, response.getTotalRows());
    }

    // add answers the new row with its generated key; update and remove act on the primary key
    @Test
    public void addUpdateRemove() throws Exception {
        Map values = map("name", "spring");
        values.put("price", "2.5");
        Map added = (Map)run("add", null, values).getData();
        // The key is 6 because the table is rebuilt with five rows, and the price string "2.5"
        // comes back as a Double.
        assertEquals(new Long(6), added.get("itemId"));
        assertEquals(new Double(2.5), added.get("price"));

        Map changes = map("itemId", added.get("itemId"));
        changes.put("qty", new Long(9));
        Map updated = (Map)run("update", null, changes).getData();
        assertEquals("spring", updated.get("name"));
        // qty was sent as a Long but comes back as an Integer from the INT column, and the
        // untouched name is read back from the row.
        assertEquals(new Integer(9), updated.get("qty"));

        // Without the primary key in the values the update fails.
        DSResponse noKey = run("update", null, map("qty", new Long(1)));
        assertEquals(DSResponse.STATUS_FAILURE, noKey.getStatus());

        assertEquals(DSResponse.STATUS_SUCCESS, run("remove", map("itemId", added.get("itemId")), null).getStatus());
        assertEquals(0, ((List)run("fetch", map("itemId", added.get("itemId")), null).getData()).size());
        // After the remove the table is back to its five starting rows.
        assertEquals(5, ((List)run("fetch", null, null).getData()).size());
    }

    // fromTable: fields from the JDBC metadata; no table, no DataSource
    @Test
    public void fromTableReadsMetadata() throws Exception {
        DataSource ds = SQLDataSource.fromTable(null, "sqlItem", null, "sqlFromTable", null, null);
        assertEquals("sqlFromTable", ds.getID());
        assertEquals("sql", ds.getType());
        // H2 reports unquoted identifiers in upper case, so the field names from the metadata are
        // upper case too.
        assertEquals("[ITEMID, NAME, PRICE, QTY]", ds.getFieldNames().toString());
        DSField id = ds.getField("ITEMID"), name = ds.getField("NAME");
        // The auto-increment key column becomes a sequence field and is marked as the primary key.
        assertEquals("sequence", id.getType());
        assertEquals(Boolean.TRUE, id.get("primaryKey"));
        assertEquals("text", name.getType());
        // VARCHAR(40) gives a length of 40 as a Long, and NOT NULL makes the field required.
        assertEquals(new Long(40), name.get("length"));
        assertEquals(Boolean.TRUE, name.get("required"));
        assertEquals("float", ds.getField("PRICE").getType());
        // A nullable column gets no required property at all, not FALSE.
        assertNull(ds.getField("QTY").get("required"));
        DSRequest request = new DSRequest("sqlFromTable", "fetch");
        request.setCriteria(map("PRICE", "7"));
        // The criteria string "7" matches the DOUBLE value 7.0, so only gear is returned.
        assertEquals("[{ITEMID=3, NAME=gear, PRICE=7.0, QTY=1}]", ds.execute(request).getData().toString());
        // For a table that does not exist, fromTable returns null.
        assertNull(SQLDataSource.fromTable(null, "sqlNoSuchTable", null, null, null, null));
    }
}
