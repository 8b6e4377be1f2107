/*
 * Checks whether a record's field value begins with the fixed text held as a SimpleCriterion's
 * value, unlike startsWithField, which compares against a second field.
 */
package com.belvenix.criteria;

import com.belvenix.criteria.criterion.SimpleCriterion;

import java.util.Map;

/**
 * Operator "startsWith" is case-sensitive. Both sides must be non-null Strings; an empty criterion
 * value matches every field value.
 */
final class StartsWithOperator
    implements Operator {

  public final String getID()
      {
          return "startsWith";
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

          // An absent field reads as null, so the startsWith call below throws
          // NullPointerException.
          String recordString = (String) record.get(simpleCriterion.getFieldName());


          String substring = (String) simpleCriterion.getValue();

          // Example: field "Berlin" with value "Ber" gives true, with "ber" false.
          return recordString.startsWith(substring);
      }

}
