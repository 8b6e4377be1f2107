package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion on whether a field is null.
 */
public class IsNullCriterion implements Criterion {

    // SKELETON
    public String getFieldName() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
