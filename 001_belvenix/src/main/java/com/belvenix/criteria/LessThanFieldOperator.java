/*
 * Matches a record when one field's value is strictly less than another field's value in the same
 * record.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.OtherFieldCriterion;

import java.util.Map;

final class LessThanFieldOperator
        implements Operator {

    public final String getID() {
        return "lessThanField";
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
        // Equal values compare as 0 and fail, e.g. 4 against 4. Both fields are compared as
        // stored, so they must hold mutually comparable types.
        return value1.compareTo(value2) < 0;
    }

}
