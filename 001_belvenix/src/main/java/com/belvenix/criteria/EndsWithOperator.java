/*
 * Implements the "endsWith" operator. A record matches when its field's String ends with the
 * criterion's String value.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;

final class EndsWithOperator
    implements Operator {

  public final String getID()
      {
          return "endsWith";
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

          // The suffix must match exactly, case included: "report.PDF" does not end with ".pdf",
          // while any String ends with an empty value.
          return recordString.endsWith(substring);

      }

}
