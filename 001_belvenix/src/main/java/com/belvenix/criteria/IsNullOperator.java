/*
 * Matches a record whose named field is null.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.IsNullCriterion;

import java.util.Map;

final class IsNullOperator
    implements Operator {

  public final String getID()
      {
          return "isNull";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {


          IsNullCriterion nullCriterion = null;
          try
          {
              nullCriterion = (IsNullCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          Object fieldValue = record.get(nullCriterion.getFieldName());

          // Map.get gives null both when the key is absent and when it maps to null, so a record
          // lacking the field also counts as null.
          return (fieldValue == null);

      }

}
