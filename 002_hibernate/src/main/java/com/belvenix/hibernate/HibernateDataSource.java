/*
 * Derives a DataSource definition from the Hibernate mapping. fromTable loads the configuration,
 * takes the first mapped class whose table name, and schema when given, match without regard to
 * case, turns its identifier and then its properties into field Maps through addField and
 * fieldType, and initializes a new HibernateDataSource from the resulting config. Properties whose
 * type is an association, collection or component, or whose first column is not a Column, produce
 * no field.
 */
package com.belvenix.hibernate;

import com.belvenix.datasource.DataSource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;
import org.hibernate.type.Type;

/**
 * DataSource over a Hibernate-mapped table (serverType "hibernate"). The mapping is read from
 * the class path's hibernate.cfg.xml.
 */
public class HibernateDataSource extends DataSource {

    /**
     * The DataSource of the class mapped to tableName (and schema, when given): one field per
     * identifier and simple property, with its name, type, length (text), primaryKey and
     * required (not nullable). Associations and collections are left out.
     */
    public static DataSource fromTable(String tableName, String schema, String ID) throws Exception {
        AnnotationConfiguration cfg = new AnnotationConfiguration();
        // configure reads hibernate.cfg.xml from the class path, and buildMappings completes the
        // mappings before the class mappings and their tables are read.
        cfg.configure();
        cfg.buildMappings();
        for (Iterator i = cfg.getClassMappings(); i.hasNext(); ) {
            PersistentClass mapping = (PersistentClass)i.next();
            // The first match wins; with a null schema, a table of that name in any schema
            // matches.
            if (!mapping.getTable().getName().equalsIgnoreCase(tableName)) continue;
            if (schema != null && !schema.equalsIgnoreCase(mapping.getTable().getSchema())) continue;
            List fields = new ArrayList();
            // A mapping without an identifier property contributes only its other properties.
            if (mapping.getIdentifierProperty() != null)
                addField(fields, mapping.getIdentifierProperty(), true);
            for (Iterator j = mapping.getPropertyIterator(); j.hasNext(); )
                addField(fields, (Property)j.next(), false);
            // LinkedHashMap keeps the key order, which the written definition follows: ID,
            // serverType, tableName, beanClassName, fields.
            Map config = new LinkedHashMap();
            config.put("ID", ID);
            config.put("serverType", "hibernate");
            config.put("tableName", mapping.getTable().getName());
            config.put("beanClassName", mapping.getClassName());
            config.put("fields", fields);
            HibernateDataSource ds = new HibernateDataSource();
            ds.init(config);
            return ds;
        }
        // Reached only when no mapping matched; the message names the schema only when one was
        // given.
        throw new Exception("No Hibernate mapping for table " + tableName + (schema != null ? " in schema " + schema : ""));
    }

    private static void addField(List fields, Property property, boolean primaryKey) {
        Type type = property.getType();
        // Only the property's first column is looked at, for its length and nullability.
        Object column = property.getColumnIterator().next();
        if (type.isAssociationType() || type.isCollectionType() || type.isComponentType()
            || !(column instanceof Column)) return;
        Map field = new LinkedHashMap();
        field.put("name", property.getName());
        field.put("type", fieldType(type));
        if ("text".equals(field.get("type")))
            field.put("length", new Long(((Column)column).getLength()));
        if (primaryKey) field.put("primaryKey", Boolean.TRUE);
        // An identifier is always required, whatever its column's nullability.
        if (primaryKey || !((Column)column).isNullable()) field.put("required", Boolean.TRUE);
        fields.add(field);
    }

    private static String fieldType(Type type) {
        String name = type.getName();
        // Decided by the Hibernate type name first, so a @Temporal DATE property gives date rather
        // than the datetime its java.util.Date class would give below.
        if (name.equals("timestamp") || name.equals("calendar")) return "datetime";
        if (name.equals("date") || name.equals("time") || name.equals("boolean")) return name;
        Class c = type.getReturnedClass();
        // A long id gives integer, while Double falls through to the Number check and gives float.
        if (c == Integer.class || c == Long.class || c == Short.class || c == Byte.class
            || c == java.math.BigInteger.class) return "integer";
        if (Number.class.isAssignableFrom(c)) return "float";
        if (c == Boolean.class) return "boolean";
        if (java.util.Date.class.isAssignableFrom(c)) return "datetime";
        // Anything unmatched, String included, becomes text.
        return "text";
    }

}
