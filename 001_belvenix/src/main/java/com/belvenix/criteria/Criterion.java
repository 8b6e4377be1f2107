package com.belvenix.criteria;

/**
 * One criterion of a criteria tree; the classes in criteria.criterion are its kinds. getOperator
 * names the DefaultOperators operator (by its getID) that the Evaluator applies to it.
 */
public interface Criterion {

    String getOperator();
}
