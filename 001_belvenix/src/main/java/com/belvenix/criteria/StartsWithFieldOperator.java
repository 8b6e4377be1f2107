/*
 * Checks whether one field of a record begins with the text of another field of the same record,
 * taking both field names from an OtherFieldCriterion.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.OtherFieldCriterion;

import java.util.Map;

/**
 * Operator "startsWithField" is case-sensitive. Both fields must be non-null Strings; a non-String
 * value throws ClassCastException from the cast.
 */
final class StartsWithFieldOperator
        implements Operator {

    public final String getID() {
        return "startsWithField";
    }

    public final boolean condition(Map record, Criterion criterion,
                                   Evaluator evaluator) throws Exception {


        OtherFieldCriterion otherFieldCriterion = null;
        try {
            otherFieldCriterion = (OtherFieldCriterion) criterion;
        } catch (ClassCastException e) {
            // A criterion of any other class surfaces as a plain Exception rather than the cast's
            // own error.
            throw (new Exception("invalid Criterion for operator"));
        }

        String value1 = (String) record.get(otherFieldCriterion.getFieldName());
        String value2 = (String) record.get(otherFieldCriterion.getOtherFieldName());

        // Example: "ABC-12" and "ABC" gives true; an empty other field gives true; an absent field
        // reads as null and throws NullPointerException.
        return (value1.startsWith(value2));
    }

}
