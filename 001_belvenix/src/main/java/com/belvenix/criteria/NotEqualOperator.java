/*
 * Negates the shared equals operator; its failures, such as one for a wrong criterion type,
 * propagate unchanged rather than becoming a match.
 */
package com.belvenix.criteria;

import java.util.Map;

final class NotEqualOperator
    implements Operator {

  public final String getID()
      {
          return "notEqual";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          return (!DefaultOperators.Equals.condition(record, criterion, evaluator));

      }

}
