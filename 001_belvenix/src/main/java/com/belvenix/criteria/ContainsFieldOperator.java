/*
 * Implements the "containsField" operator. A record matches when one field's String contains, as a
 * case-sensitive substring, the String in the other field that the OtherFieldCriterion names.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.OtherFieldCriterion;

import java.util.Map;

final class ContainsFieldOperator
        implements Operator {

    public final String getID() {
        return "containsField";
    }

    public final boolean condition(Map record, Criterion criterion,
                                   Evaluator evaluator) throws Exception {

        OtherFieldCriterion otherFieldCriterion = null;
        try {
            otherFieldCriterion = (OtherFieldCriterion) criterion;
        } catch (ClassCastException e) {
            throw (new Exception("invalid Criterion for operator"));
        }

        String value1 = (String) record.get(otherFieldCriterion.getFieldName());
        String value2 = (String) record.get(otherFieldCriterion.getOtherFieldName());


        // indexOf gives -1 only when the value is absent: "shop-42" contains "42" at index 5, and
        // an empty other value matches at 0.
        return (-1 != value1.indexOf(value2));
    }

}
