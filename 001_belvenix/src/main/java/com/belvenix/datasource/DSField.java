package com.belvenix.datasource;

import java.util.Map;

/**
 * One field of a DataSource definition: a view of the field's own configuration Map.
 */
public class DSField {

    Map config;

    public DSField(Map config) {
        this.config = config;
    }

    public Object get(String property) {
        return config.get(property);
    }

    // file contents are stored in binary and imageFile fields
    public boolean isBinary() {
        return "binary".equals(getType()) || "imageFile".equals(getType());
    }

    public String getName() {
        return (String)config.get("name");
    }

    public String getType() {
        return (String)config.get("type");
    }

    public String getForeignKey() {
        return (String)config.get("foreignKey");
    }

}
