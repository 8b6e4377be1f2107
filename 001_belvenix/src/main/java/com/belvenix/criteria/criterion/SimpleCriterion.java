package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion comparing a field with one value (a String, converted by the operator to the field
 * value's type).
 */
public class SimpleCriterion implements Criterion {

    private String operator;
    private String fieldName;
    private Object value;

    public SimpleCriterion(String operator, String fieldName, Object value) {
        this.operator = operator;
        this.fieldName = fieldName;
        this.value = value;
    }

    public String getOperator() {
        return operator;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getValue() {
        return value;
    }

}
