package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;
import java.util.List;

/**
 * Criterion "not" over its sub-criteria.
 */
public class NotCriterion implements Criterion {

    // SKELETON
    public List getCriteria() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
