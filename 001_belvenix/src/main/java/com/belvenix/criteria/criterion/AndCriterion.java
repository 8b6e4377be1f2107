/*
 * Holds the sub-criteria list the "and" operator evaluates; the constructor keeps the given
 * reference, and getCriteria returns that same list.
 */
package com.belvenix.criteria.criterion;

import com.belvenix.criteria.Criterion;
import java.util.List;

/**
 * Criterion "and" over its sub-criteria.
 */
public class AndCriterion implements Criterion {

    private List criteria;

    public AndCriterion(List criteria) {
        this.criteria = criteria;
    }

    public String getOperator() {
        return "and";
    }

    public List getCriteria() {
        return criteria;
    }

}
