/*
 * Negates the shared contains operator; its failures, such as one for a wrong criterion type,
 * propagate unchanged rather than becoming a match.
 */
package com.belvenix.criteria;

import java.util.Map;

final class NotContainsOperator
    implements Operator {

  public final String getID()
      {
          return "notContains";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {


          return (!DefaultOperators.Contains.condition(record, criterion, evaluator));
      }

}
