/*
 * Implements the "equals" operator, which Evaluator also applies to each field of plain criteria.
 * The record's field value is compared with the criterion's String value by DefaultOperators.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;

final class EqualsOperator
    implements Operator {

  public final String getID()
      {
          return "equals";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          SimpleCriterion simpleCriterion = null;
          try
          {
              // "equals" given a list value is built by Evaluator as a SetCriterion, so it fails
              // this cast.
              simpleCriterion = (SimpleCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          Object recordValue = record.get(simpleCriterion.getFieldName());

          // the criterion value is a String; it is converted to the record value's type
          // before comparing
          String matchingValue = (String) simpleCriterion.getValue();

          return DefaultOperators.isEqualToConfiguredValue(recordValue, matchingValue);

      }

}
