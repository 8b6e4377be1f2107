/*
 * Matches a record when one field's value is strictly greater than another field's value in the
 * same record.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.OtherFieldCriterion;

import java.util.Map;

final class GreaterThanFieldOperator
        implements Operator {

    public final String getID() {
        return "greaterThanField";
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


        // Equal values give compareTo 0 and so false, e.g. 3 against 3. Values of unlike types,
        // such as a Long and a String, fail the compareTo with ClassCastException.
        return value1.compareTo(value2) > 0;
    }

}
