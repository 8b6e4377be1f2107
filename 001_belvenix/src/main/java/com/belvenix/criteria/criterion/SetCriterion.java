/*
 * Carries a field name, a caller-chosen operator name and a collection of candidate values; the
 * collection is kept by reference, so later changes to it show through getValues.
 */
package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;
import java.util.Collection;

/**
 * Criterion on a field being one of a set of values.
 */
public class SetCriterion implements Criterion {

    private String operator;
    private String fieldName;
    private Collection values;

    public SetCriterion(String operator, String fieldName, Collection values) {
        this.operator = operator;
        this.fieldName = fieldName;
        this.values = values;
    }

    public String getOperator() {
        return operator;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Collection getValues() {
        return values;
    }

}
