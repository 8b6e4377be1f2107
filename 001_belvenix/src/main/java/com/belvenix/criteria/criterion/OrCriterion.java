package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;
import java.util.List;

/**
 * Criterion "or" over its sub-criteria.
 */
public class OrCriterion implements Criterion {

    // SKELETON
    public List getCriteria() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
