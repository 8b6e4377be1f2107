package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion comparing a field with one value.
 */
public class SimpleCriterion implements Criterion {

    // SKELETON
    public String getFieldName() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getValue() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
