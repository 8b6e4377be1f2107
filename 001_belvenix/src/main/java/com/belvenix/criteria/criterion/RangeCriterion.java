package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion on a field lying between min and max.
 */
public class RangeCriterion implements Criterion {

    // SKELETON
    public String getFieldName() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getMin() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getMax() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
