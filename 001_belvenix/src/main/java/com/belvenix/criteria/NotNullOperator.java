/*
 * Matches a record whose named field holds a value.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.NotNullCriterion;

import java.util.Map;

final class NotNullOperator
    implements Operator {

  public final String getID()
      {
          return "notNull";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          NotNullCriterion notNullCriterion = null;
          try
          {
              notNullCriterion = (NotNullCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          Object fieldValue = record.get(notNullCriterion.getFieldName());

          // An absent key and a key mapped to null both read as null through Map.get, so both
          // fail. Any non-null value, even an empty String, passes.
          return (fieldValue != null);
      }

}
