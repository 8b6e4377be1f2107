/*
 * Negates the shared iContains operator, so its exceptions, such as one for a missing field,
 * propagate rather than becoming a match.
 */
package com.belvenix.criteria;

import java.util.Map;

final class INotContainsOperator
    implements Operator {

  public final String getID()
      {
          return "iNotContains";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {


          return (!DefaultOperators.IContains.condition(record, criterion, evaluator));
      }

}
