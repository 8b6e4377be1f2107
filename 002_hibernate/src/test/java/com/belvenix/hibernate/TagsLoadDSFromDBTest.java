/*
 * Checks what LoadDSFromDBTag writes for a Hibernate-mapped entity and for plain tables created in
 * an in-memory H2 database, and the JspException message for a missing table under each
 * serverType. run sets only the attributes it is given, so a reused handler keeps any value it is
 * not given again. The Hibernate test relies on TagsOrder being in the mapping that
 * HibernateDataSource reads.
 */
package com.belvenix.hibernate;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.servlet.jsp.JspException;

import org.junit.Test;
import org.springframework.mock.web.MockPageContext;

// loadDSFromDB: a table's DataSource from the Hibernate mapping or from the database.
public class TagsLoadDSFromDBTest {

    /**
     * The expected definition lists id first, then amount, customer and placed.
     */
    @Entity
    @Table(name = "tagsOrder")
    public static class TagsOrder {
        /**
         * Becomes an integer primary key, which is also marked required.
         */
        @Id long id;
        @Column(length = 60, nullable = false) String customer;
        Double amount;
        @Temporal(TemporalType.DATE) Date placed;
    }

    static String run(String serverType, String tableName, String ID) throws Exception {
        return run(new LoadDSFromDBTag(), serverType, tableName, ID);
    }

    // as the container does: only the tag's attributes are set, on a handler it may reuse
    static String run(LoadDSFromDBTag tag, String serverType, String tableName, String ID) throws Exception {
        // A new page on each run, so the output holds only this tag's text.
        MockPageContext page = new MockPageContext();
        // A null argument leaves whatever value the handler already had.
        if (serverType != null) tag.setServerType(serverType);
        if (tableName != null) tag.setTableName(tableName);
        if (ID != null) tag.setID(ID);
        tag.setPageContext(page);
        tag.doStartTag();
        tag.doEndTag();
        return page.getContentAsString();
    }

    @Test
    public void hibernateMappingGivesTheFields() throws Exception {
        assertEquals("isc.DataSource.create({\"ID\":\"tagsOrders\",\"serverType\":\"hibernate\",\"tableName\":\"tagsOrder\","
            + "\"beanClassName\":\"com.belvenix.hibernate.TagsLoadDSFromDBTest$TagsOrder\",\"fields\":["
            + "{\"name\":\"id\",\"type\":\"integer\",\"primaryKey\":true,\"required\":true},{\"name\":\"amount\",\"type\":\"float\"},"
            + "{\"name\":\"customer\",\"type\":\"text\",\"length\":60,\"required\":true},{\"name\":\"placed\",\"type\":\"date\"}]});\n",
            run("hibernate", "tagsOrder", "tagsOrders"));
    }

    @Test
    public void databaseTableGivesTheFields() throws Exception {
        Connection c = DriverManager.getConnection("jdbc:h2:mem:tags;DB_CLOSE_DELAY=-1", "sa", "");
        // H2 upper-cases unquoted names, hence TAGSCUSTOMER, ID, NAME and JOINED in the expected
        // output.
        c.createStatement().execute("create table if not exists tagsCustomer (id int primary key, name varchar(30) not null, joined date)");
        c.createStatement().execute("create table if not exists tagsSupplier (id int primary key)");
        c.close();
        // a handler reused for tags giving only the ID loads each ID's table
        LoadDSFromDBTag reused = new LoadDSFromDBTag();
        // No tableName is ever set on the handler, yet the output names TAGSSUPPLIER.
        assertTrue(run(reused, null, null, "tagsSupplier").indexOf("\"tableName\":\"TAGSSUPPLIER\"") != -1);
        assertEquals("isc.DataSource.create({\"ID\":\"tagsCustomer\",\"serverType\":\"sql\",\"tableName\":\"TAGSCUSTOMER\",\"fields\":["
            + "{\"name\":\"ID\",\"type\":\"integer\",\"required\":true,\"primaryKey\":true},"
            + "{\"name\":\"NAME\",\"type\":\"text\",\"length\":30,\"required\":true},{\"name\":\"JOINED\",\"type\":\"date\"}]});\n",
            run(reused, null, null, "tagsCustomer"));
    }

    @Test
    public void missingTableFails() throws Exception {
        // i == 0 tries the hibernate serverType, i == 1 the sql one; each wraps a different
        // exception's toString in the message.
        for (int i = 0; i < 2; i++) {
            try {
                run(i == 0 ? "hibernate" : "sql", "tagsNoSuchTable", null);
                fail();
            } catch (JspException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith(i == 0 ? "java.lang.Exception: No Hibernate mapping for table tagsNoSuchTable"
                    : "javax.servlet.jsp.JspException: Unable to build DataSource for tableName: tagsNoSuchTable"));
            }
        }
    }
}
