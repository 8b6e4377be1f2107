package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;

/**
 * Criterion comparing a field with another field of the same record.
 */
public class OtherFieldCriterion implements Criterion {

    // SKELETON
    public String getFieldName() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public String getOtherFieldName() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
