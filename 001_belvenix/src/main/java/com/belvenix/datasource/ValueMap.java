/*
 * Turns a valueMap XML element into an ordered map of keys to values, returning the map when any
 * ID mapping was seen and otherwise a list of its values; input already a Map, List or non-Element
 * passes through unchanged.
 */
package com.belvenix.datasource;

import com.belvenix.log.Logger;
import com.belvenix.xml.XML;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;
import org.w3c.dom.Element;

/**
 * Converts a <code>valueMap</code> element into a map of IDs to values, or into
 * a list of values when no ID mapping is present.
 */

public class ValueMap extends BasicDataSource {

    private static Logger log = new Logger(ValueMap.class.getName());

    public Object toRecord(Object obj, ValidationContext context) throws Exception {
        if (obj instanceof Map) return obj;
        if (obj instanceof List) return obj;
        if (!(obj instanceof Element)) return obj;

        Element elem = (Element)obj;
        Map valueMap = new LinkedMap();
        List children = XML.getElementChildren(elem);
        boolean gotIDMapping = false;
        // Attributes on the element itself count as ID mappings and become entries, so the result
        // stays a map.
        if (elem.hasAttributes()) {
            gotIDMapping = true;
            XML.addAttributesToMap(elem, valueMap);
        }
        for (Iterator i = children.iterator(); i.hasNext();) {
            Element c = (Element)i.next();
            String ID = XML.getAttribute(c, "ID");
            if (ID == null) ID = XML.getAttribute(c, "id");
            Object value = null;
            List valueElements = XML.getElementChildren(c);
            if (!valueElements.isEmpty()) {
                value = DataSource.recordsFromXML(valueElements);
            } else {
                value = XML.toSimpleValue(c);
            }
            // An ID without a value maps to itself without forcing map output; value-only children
            // key on their value, so duplicate values collapse to one entry.
            if ((ID != null) && value != null) {
                gotIDMapping = true;
                valueMap.put(ID, value);
            } else if (ID != null) {
                valueMap.put(ID, ID);
            } else if (value != null) {
                valueMap.put(value, value);
            } else {
                valueMap.put("", "");
            }
        }
        // Example: children "red" and "blue" with no IDs or attributes yield the list [red, blue].
        if (gotIDMapping) {
            return valueMap;
        } else {
            return new ArrayList(valueMap.values());
        }
    }

}
