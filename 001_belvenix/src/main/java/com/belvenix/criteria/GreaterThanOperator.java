/*
 * Matches a record when a field's value is strictly greater than the criterion's value, through
 * the same DefaultOperators range check as greaterOrEqual.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;

final class GreaterThanOperator
    implements Operator {

  public final String getID()
      {
          return "greaterThan";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          SimpleCriterion simpleCriterion = null;
          try
          {
              simpleCriterion = (SimpleCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          Comparable recordValue = (Comparable) record.get(simpleCriterion.getFieldName());

          // the criterion value is a String; it is converted to the record value's type
          // before comparing
          String matchingValue = (String) simpleCriterion.getValue();

          // The slots match greaterOrEqual but the flag is false, so a record value equal to the
          // converted criterion value does not match. The less-than operators use the other slot.
          return DefaultOperators.rangeCheckToConfiguredValues(recordValue, matchingValue, null, false);
      }

}
