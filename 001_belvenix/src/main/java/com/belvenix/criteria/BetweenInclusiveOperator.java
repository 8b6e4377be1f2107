/*
 * Checks that a record's field value lies inside a closed range by casting the criterion to
 * RangeCriterion and passing the value and its two string bounds to
 * DefaultOperators.rangeCheckToConfiguredValues with the inclusive flag set.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.RangeCriterion;

import java.util.Map;

/**
 * Operator "betweenInclusive" includes both ends: the range "1".."10" accepts 1, 5 and 10. A null
 * field value passes only when the minimum is null.
 */
final class BetweenInclusiveOperator
    implements Operator {

  public final String getID()
      {
          return "betweenInclusive";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator)
          throws Exception
      {

          RangeCriterion rangeCriterion = null;
          try
          {
              rangeCriterion = (RangeCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              // A criterion of any other class raises an exception rather than evaluating to
              // false.
              throw (new Exception("invalid Criterion for operator"));
          }

          // The field value must be Comparable, otherwise the cast fails here.
          Comparable recordValue = (Comparable) record.get(rangeCriterion.getFieldName());

          String minValue = (String) rangeCriterion.getMin();
          String maxValue = (String) rangeCriterion.getMax();

          // true selects inclusive comparison at both ends.
          return DefaultOperators.rangeCheckToConfiguredValues(recordValue, minValue, maxValue, true);
      }

}
