/*
 * Implements the "equalsField" operator. A record matches when the two fields that an
 * OtherFieldCriterion names hold equal values.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.OtherFieldCriterion;

import java.util.Map;

final class EqualsFieldOperator
    implements Operator {

  public final String getID()
      {
          return "equalsField";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          OtherFieldCriterion otherFieldCriterion = null;
          try
          {
              otherFieldCriterion = (OtherFieldCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          Object value1 = record.get(otherFieldCriterion.getFieldName());
          Object value2 = record.get(otherFieldCriterion.getOtherFieldName());

          // The first value's equals decides, with no type conversion, unlike "equals": an Integer
          // 5 and a Long 5 differ, as do "5" and 5.
          return value1.equals(value2);
      }

}
