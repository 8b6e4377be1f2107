package com.belvenix.criteria;

import java.util.Map;

/**
 * Evaluates a criteria tree against a record with the operators of DefaultOperators.
 */
public class Evaluator {

    // SKELETON
    public boolean evaluateCriterion(Map record, Criterion criterion) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
