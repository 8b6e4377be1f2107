/*
 * Negates the shared startsWith operator; its failures, such as one for a missing field, propagate
 * unchanged rather than becoming a match.
 */
package com.belvenix.criteria;

import java.util.Map;

final class NotStartsWithOperator
    implements Operator {

  public final String getID()
      {
          return "notStartsWith";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {


          return (!DefaultOperators.StartsWith.condition(record, criterion, evaluator));
      }

}
