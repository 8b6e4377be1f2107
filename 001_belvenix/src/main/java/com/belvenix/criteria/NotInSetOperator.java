/*
 * Negates the shared inSet operator; its failures, such as one for a wrong criterion type,
 * propagate unchanged rather than becoming a match.
 */
package com.belvenix.criteria;

import java.util.Map;

final class NotInSetOperator
    implements Operator {

  public final String getID()
      {
          return "notInSet";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {


          return (!DefaultOperators.InSet.condition(record, criterion, evaluator));
      }

}
