package com.belvenix.criteria;

import java.util.Map;

/**
 * A criteria operator: getID is the operator name used in criteria ("equals", "between", ...);
 * condition tells whether record matches criterion.
 */
public interface Operator {

    String getID();

    boolean condition(Map record, Criterion criterion, Evaluator evaluator) throws Exception;
}
