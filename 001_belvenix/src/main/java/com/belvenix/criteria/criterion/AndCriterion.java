package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;
import java.util.List;

/**
 * Criterion "and" over its sub-criteria.
 */
public class AndCriterion implements Criterion {

    // SKELETON
    public List getCriteria() {
        throw new UnsupportedOperationException("SKELETON");
    }

}
