/*
 * Matches a record when one field's value is at least another field's value in the same record,
 * comparing the two directly with compareTo.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.OtherFieldCriterion;

import java.util.Map;

final class GreaterOrEqualFieldOperator
        implements Operator {

    public final String getID() {
        return "greaterOrEqualField";
    }

    public final boolean condition(Map record, Criterion criterion,
                                   Evaluator evaluator) throws Exception {

        OtherFieldCriterion otherFieldCriterion = null;
        try {
            otherFieldCriterion = (OtherFieldCriterion) criterion;
        } catch (ClassCastException e) {
            throw (new Exception("invalid Criterion for operator"));
        }

        // Both values are used as stored, with no conversion. For example, end=5 and start=3 give
        // 5.compareTo(3) > 0, so true; a missing first field throws NullPointerException.
        Comparable value1 = (Comparable) record.get(otherFieldCriterion.getFieldName());
        Comparable value2 = (Comparable) record.get(otherFieldCriterion.getOtherFieldName());
        return value1.compareTo(value2) >= 0;
    }

}
