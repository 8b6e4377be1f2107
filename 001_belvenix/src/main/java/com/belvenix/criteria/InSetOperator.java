/*
 * Matches a record when its field value is among the criterion's values.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SetCriterion;

import java.util.Map;

final class InSetOperator
    implements Operator {

  public final String getID()
      {
          return "inSet";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          SetCriterion setCriterion = null;
          try
          {
              setCriterion = (SetCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          Object fieldValue = record.get(setCriterion.getFieldName());

          // The raw field value goes to the values collection's contains with no type conversion
          // here, so the record value and the listed values need matching types for an
          // equals-based lookup to find them.
          return setCriterion.getValues().contains(fieldValue);
      }

}
