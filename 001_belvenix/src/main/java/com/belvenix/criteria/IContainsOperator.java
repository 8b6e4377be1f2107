/*
 * Tests whether a String field contains the criterion's value, ignoring case.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;

final class IContainsOperator
    implements Operator {

  public final String getID()
      {
          return "iContains";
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

          String recordString = (String) record.get(simpleCriterion.getFieldName());


          String substring = (String) simpleCriterion.getValue();

          // Both sides are lower-cased with the default locale first, so "Hello World" and "WORLD"
          // match at index 6. An empty criterion value matches any string, and a missing or
          // non-String field throws.
          return (-1 != recordString.toLowerCase().indexOf(substring.toLowerCase()));

      }

}
