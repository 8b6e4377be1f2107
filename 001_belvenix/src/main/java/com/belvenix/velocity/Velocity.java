package com.belvenix.velocity;

import com.belvenix.datasource.DSRequest;
import java.util.Map;

/**
 * Velocity template evaluation.
 */
public class Velocity {

    // SKELETON
    public static Object evaluate(String template, Map context) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static String evaluateAsString(String template, Map context) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static String evaluateTemplateFileAsString(String fileName, Map context) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static Map getStandardContextMap(DSRequest dsRequest) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
