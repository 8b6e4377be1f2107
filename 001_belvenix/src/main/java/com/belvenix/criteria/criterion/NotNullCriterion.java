/*
 * Names the field NotNullOperator reads; that operator matches only when the record maps this name
 * to a non-null value.
 */
package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion on whether a field is not null.
 */
public class NotNullCriterion implements Criterion {

    private String fieldName;

    public NotNullCriterion(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getOperator() {
        return "notNull";
    }

    public String getFieldName() {
        return fieldName;
    }

}
