package com.belvenix.collections;

import com.belvenix.util.DataTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A HashMap with typed getters. Values may be stored as Strings (e.g. read from a properties file
 * or a form) or as objects; each getter accepts both.
 */
public class DataTypeMap extends HashMap {

    public DataTypeMap() {
        super();
    }

    public DataTypeMap(Map map) {
        super(map);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    // Boolean values as they are; Strings "true"/"false" in any case; anything else is the default.
    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) return ((Boolean) value).booleanValue();
        if (value instanceof String) {
            String s = ((String) value).trim();
            if ("true".equalsIgnoreCase(s)) return true;
            if ("false".equalsIgnoreCase(s)) return false;
        }
        return defaultValue;
    }

    // A List as it is, another Collection copied, a String split at commas, a single object wrapped.
    public List getList(String key) {
        Object value = get(key);
        if (value == null || value instanceof List) return (List) value;
        if (value instanceof Collection) return new ArrayList((Collection) value);
        if (value instanceof String) return DataTools.commaSeparatedStringToList((String) value);
        return DataTools.makeList(value);
    }

    public Map getMap(String key) {
        return (Map) get(key);
    }
}
