/*
 * Names one record field for the "isNull" operator; the operator name is fixed, so only the field
 * name differs between instances.
 */
package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion on whether a field is null.
 */
public class IsNullCriterion implements Criterion {

    private String fieldName;

    public IsNullCriterion(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getOperator() {
        return "isNull";
    }

    public String getFieldName() {
        return fieldName;
    }

}
