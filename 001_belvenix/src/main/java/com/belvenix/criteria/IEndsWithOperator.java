/*
 * Tests whether a String field ends with the criterion's value, ignoring case.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;

final class IEndsWithOperator
    implements Operator {

  public final String getID()
      {
          return "iEndsWith";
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

          // "Report.PDF" with ".pdf" becomes "report.pdf".endsWith(".pdf"), which is true. An
          // empty criterion value matches any string, and a null field value throws
          // NullPointerException instead of returning false.
          return recordString.toLowerCase().endsWith(substring.toLowerCase());
      }

}
