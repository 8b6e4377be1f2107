/*
 * Holds the sub-criteria list for "not", kept by reference; NotOperator throws unless this list
 * holds exactly one sub-criterion.
 */
package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;
import java.util.List;

/**
 * Criterion "not" over its sub-criteria.
 */
public class NotCriterion implements Criterion {

    private List criteria;

    public NotCriterion(List criteria) {
        this.criteria = criteria;
    }

    public String getOperator() {
        return "not";
    }

    public List getCriteria() {
        return criteria;
    }

}
