/*
 * Holds the list the "or" operator walks in order, stopping at the first true sub-criterion; an
 * empty list never matches.
 */
package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;
import java.util.List;

/**
 * Criterion "or" over its sub-criteria.
 */
public class OrCriterion implements Criterion {

    private List criteria;

    public OrCriterion(List criteria) {
        this.criteria = criteria;
    }

    public String getOperator() {
        return "or";
    }

    public List getCriteria() {
        return criteria;
    }

}
