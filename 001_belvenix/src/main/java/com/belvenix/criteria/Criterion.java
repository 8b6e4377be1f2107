package com.belvenix.criteria;

/**
 * One criterion of a criteria tree; the classes in criteria.criterion are its kinds.
 */
public interface Criterion {
}
