package com.belvenix.datasource;

import com.belvenix.xml.XML;

import org.w3c.dom.Element;

/**
 * Root of the DataSource line: DataSource and the definition helpers ValueMap and
 * UserTypeFieldMap extend it, so every DataSource the manager hands out is a BasicDataSource.
 */
public class BasicDataSource {

    public BasicDataSource() {
    }

    /**
     * Turns one element of a definition into the value this type stands for; a type with no
     * schema of its own gives the element's simple value. Subclasses convert by their schema.
     */
    public Object toRecord(Object obj, ValidationContext context) throws Exception {
        if (obj instanceof Element) return XML.toSimpleValue((Element)obj);
        return obj;
    }
}
