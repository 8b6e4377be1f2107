/*
 * Negates the shared iEndsWith operator, so its exceptions, such as one for a wrong criterion
 * type, propagate rather than becoming a match.
 */
package com.belvenix.criteria;

import java.util.Map;

final class INotEndsWithOperator
    implements Operator {

  public final String getID()
      {
          return "iNotEndsWith";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {


          return (!DefaultOperators.IEndsWith.condition(record, criterion, evaluator));
      }

}
