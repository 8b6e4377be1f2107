package com.belvenix.util;

import java.util.LinkedHashMap;

/**
 * Validation errors of one record: field name to its error, or to a List of errors when the
 * field has more than one.
 */
public class ErrorReport extends LinkedHashMap {

    public ErrorReport() {
        super();
    }

    public void addError(String fieldName, Object error) {
        DataTools.putCombinedList(this, fieldName, error);
    }
}
