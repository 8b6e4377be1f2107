/*
 * Negates the shared iStartsWith operator, so its exceptions, such as one for a missing field,
 * propagate rather than becoming a match.
 */
package com.belvenix.criteria;

import java.util.Map;

final class INotStartsWithOperator
    implements Operator {

  public final String getID()
      {
          return "iNotStartsWith";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {


          return (!DefaultOperators.IStartsWith.condition(record, criterion, evaluator));
      }

}
