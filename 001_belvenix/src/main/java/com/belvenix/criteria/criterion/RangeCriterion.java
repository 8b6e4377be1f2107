package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion on a field lying between min and max (Strings, converted by the operator to the
 * field value's type; a null end leaves that side open).
 */
public class RangeCriterion implements Criterion {

    private String operator;
    private String fieldName;
    private Object min;
    private Object max;

    public RangeCriterion(String operator, String fieldName, Object min, Object max) {
        this.operator = operator;
        this.fieldName = fieldName;
        this.min = min;
        this.max = max;
    }

    public String getOperator() {
        return operator;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getMin() {
        return min;
    }

    public Object getMax() {
        return max;
    }

}
