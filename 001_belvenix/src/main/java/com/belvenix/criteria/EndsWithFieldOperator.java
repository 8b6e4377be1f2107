/*
 * Reads two values from the record Map, using the two field names an OtherFieldCriterion carries,
 * and tests whether the first String ends with the second.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.OtherFieldCriterion;

import java.util.Map;

/**
 * Operator "endsWithField" is case-sensitive. Both fields must be non-null Strings; an empty
 * second field matches any first field.
 */
final class EndsWithFieldOperator
        implements Operator {

    public final String getID() {
        return "endsWithField";
    }

    public final boolean condition(Map record, Criterion criterion,
                                   Evaluator evaluator) throws Exception {


        OtherFieldCriterion otherFieldCriterion = null;
        try {
            otherFieldCriterion = (OtherFieldCriterion) criterion;
        } catch (ClassCastException e) {
            // A criterion of another kind surfaces as this plain Exception rather than as a
            // ClassCastException.
            throw (new Exception("invalid Criterion for operator"));
        }

        // A non-String field value fails this cast with ClassCastException.
        String value1 = (String) record.get(otherFieldCriterion.getFieldName());
        String value2 = (String) record.get(otherFieldCriterion.getOtherFieldName());

        return (value1.endsWith(value2));
    }

}
