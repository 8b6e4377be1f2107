/*
 * Implements the "between" criteria operator. A record matches when its field value lies in the
 * range criterion's min to max, and DefaultOperators does the comparison.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.RangeCriterion;

import java.util.Map;

final class BetweenOperator
    implements Operator {

  public final String getID()
      {
          return "between";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator)
          throws Exception
      {


          RangeCriterion rangeCriterion = null;
          try
          {
              // A criterion of another kind, such as a SimpleCriterion built from "between" given
              // one value, is reported as an invalid Criterion.
              rangeCriterion = (RangeCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          Comparable recordValue = (Comparable) record.get(rangeCriterion.getFieldName());

          // Evaluator.buildCriterion passes start and end through asString, so they arrive as
          // Strings, or null when the criteria omitted one.
          String minValue = (String) rangeCriterion.getMin();
          String maxValue = (String) rangeCriterion.getMax();

          return DefaultOperators.rangeCheckToConfiguredValues(recordValue, minValue, maxValue, false);

      }

}
