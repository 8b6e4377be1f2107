/*
 * Matches a record's String field against the criterion value, compiled as a case-insensitive
 * regular expression.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Operator "iregexp" uses CASE_INSENSITIVE without UNICODE_CASE, which folds only US-ASCII
 * letters. An invalid pattern throws PatternSyntaxException.
 */
final class IregexpOperator
    implements Operator {

  public final String getID()
      {
          return "iregexp";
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

          // The pattern is compiled on each call; a null criterion value throws
          // NullPointerException here.
          Pattern regex = Pattern.compile((String) simpleCriterion.getValue(), Pattern.CASE_INSENSITIVE);

          // find accepts a match anywhere in the field, so pattern "ab" matches "xABy"; a
          // whole-value test needs the ^ and $ anchors.
          return regex.matcher(recordString).find();
      }

}
