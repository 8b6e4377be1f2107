package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;
import java.util.Collection;

/**
 * Criterion on a field being one of a set of values.
 */
public class SetCriterion implements Criterion {

    // SKELETON
    public String getFieldName() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Collection getValues() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
