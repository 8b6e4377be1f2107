/*
 * Matches a record when one field's value is at most another field's value in the same record.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.OtherFieldCriterion;

import java.util.Map;

final class LessOrEqualFieldOperator
        implements Operator {

    public final String getID() {
        return "lessOrEqualField";
    }

    public final boolean condition(Map record, Criterion criterion,
                                   Evaluator evaluator) throws Exception {

        OtherFieldCriterion otherFieldCriterion = null;
        try {
            otherFieldCriterion = (OtherFieldCriterion) criterion;
        } catch (ClassCastException e) {
            throw (new Exception("invalid Criterion for operator"));
        }

        Comparable value1 = (Comparable) record.get(otherFieldCriterion.getFieldName());
        Comparable value2 = (Comparable) record.get(otherFieldCriterion.getOtherFieldName());
        // start=3 and end=5 give 3.compareTo(5) < 0, so true, and equal values also pass. A null
        // first value throws NullPointerException, and unlike value types fail the cast or
        // compareTo.
        return value1.compareTo(value2) <= 0;
    }

}
