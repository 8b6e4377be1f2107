/*
 * Negates the shared endsWith operator; its failures, such as one for a missing field, propagate
 * unchanged rather than becoming a match.
 */
package com.belvenix.criteria;

import java.util.Map;

final class NotEndsWithOperator
    implements Operator {

  public final String getID()
      {
          return "notEndsWith";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {


          return (!DefaultOperators.EndsWith.condition(record, criterion, evaluator));
      }

}
