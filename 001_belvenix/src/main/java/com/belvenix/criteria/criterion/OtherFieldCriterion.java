/*
 * Names two fields of one record to be compared, plus the operator that compares them.
 */
package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion comparing a field with another field of the same record.
 */
public class OtherFieldCriterion implements Criterion {

    /**
     * The operator name comes from the caller rather than being fixed, so one class serves any
     * two-field operator, such as "startsWithField".
     */
    private String operator;
    private String fieldName;
    private String otherFieldName;

    public OtherFieldCriterion(String operator, String fieldName, String otherFieldName) {
        this.operator = operator;
        this.fieldName = fieldName;
        this.otherFieldName = otherFieldName;
    }

    public String getOperator() {
        return operator;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getOtherFieldName() {
        return otherFieldName;
    }

}
