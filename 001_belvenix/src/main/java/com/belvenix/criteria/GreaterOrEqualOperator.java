/*
 * Matches a record when a field's value is at least the criterion's value, leaving the conversion
 * and comparison to DefaultOperators.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;

final class GreaterOrEqualOperator
    implements Operator {

  public final String getID()
      {
          return "greaterOrEqual";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator)
          throws Exception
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

          // The criterion value goes in the third argument, with the fourth null and the flag
          // true. GreaterThanOperator fills the same slots with the flag false, so the flag alone
          // separates >= from >.
          return DefaultOperators.rangeCheckToConfiguredValues(recordValue, matchingValue, null, true);

      }

}
