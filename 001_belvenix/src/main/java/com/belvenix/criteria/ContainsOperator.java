/*
 * Implements the "contains" operator. A record matches when its field's String holds the
 * criterion's String value as a substring.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;

final class ContainsOperator
    implements Operator {

  public final String getID()
      {
          return "contains";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {


          SimpleCriterion simpleCriterion = null;
          try
          {
              // "contains" given a list value is built as a SetCriterion, so it fails this cast.
              simpleCriterion = (SimpleCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          String recordString = (String) record.get(simpleCriterion.getFieldName());


          String substring = (String) simpleCriterion.getValue();

          // The test is case-sensitive: "Blue Shirt" searched for "shirt" gives -1, so it does not
          // match.
          return (-1 != recordString.indexOf(substring));

      }

}
