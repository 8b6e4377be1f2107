package com.belvenix.js;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Response data cut down to the listed columns: the records of a List (or the one record
 * given), each a Map holding only those columns that the record has. Records may be Maps or
 * beans; anything else is kept as it is.
 */
public class JSONFilter extends ArrayList {

    public JSONFilter(Object data, List outputColumns) {
        if (data == null) return;
        List records = data instanceof List ? (List) data : null;
        if (records == null) {
            records = new ArrayList();
            records.add(data);
        }
        for (Iterator i = records.iterator(); i.hasNext(); ) {
            add(filter(i.next(), outputColumns));
        }
    }

    private static Object filter(Object record, List columns) {
        if (record == null || record instanceof String || record instanceof Number || record instanceof Boolean) return record;
        Map filtered = new LinkedHashMap();
        for (Iterator i = columns.iterator(); i.hasNext(); ) {
            String column = (String) i.next();
            if (record instanceof Map) {
                if (((Map) record).containsKey(column)) filtered.put(column, ((Map) record).get(column));
            } else if (PropertyUtils.isReadable(record, column)) {
                try {
                    filtered.put(column, PropertyUtils.getProperty(record, column));
                } catch (Exception e) {
                    throw new IllegalArgumentException("Can't read " + column + " of " + record.getClass().getName() + ": " + e);
                }
            }
        }
        return filtered;
    }
}
