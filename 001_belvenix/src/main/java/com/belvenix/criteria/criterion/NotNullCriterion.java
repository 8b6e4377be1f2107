package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion on whether a field is not null.
 */
public class NotNullCriterion implements Criterion {

    // SKELETON
    public String getFieldName() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
