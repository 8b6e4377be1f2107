/*
 * Tests whether a String field begins with the criterion's value, ignoring case.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;

final class IStartsWithOperator
    implements Operator {

  public final String getID()
      {
          return "iStartsWith";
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

          // "Belvenix" with "bel" becomes "belvenix".startsWith("bel"), which is true. An empty
          // value matches every string, and a null or non-String field throws instead of returning
          // false.
          return recordString.toLowerCase().startsWith(substring.toLowerCase());
      }

}
