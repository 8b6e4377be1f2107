/*
 * Matches a String field against a regular expression given as the criterion's value.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;
import java.util.regex.Pattern;

final class RegexpOperator
    implements Operator {

  public final String getID()
      {
          return "regexp";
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


          // The pattern is compiled on every call, and a malformed one throws
          // PatternSyntaxException.
          Pattern regex = Pattern.compile((String) simpleCriterion.getValue());

          // find() succeeds on a match anywhere in the value, so "ab" matches "cabd". Anchor the
          // pattern with ^ and $ to require a whole-value match.
          return regex.matcher(recordString).find();
      }

}
