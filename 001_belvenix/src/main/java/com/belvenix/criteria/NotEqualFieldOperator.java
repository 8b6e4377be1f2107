/*
 * Negates the shared equalsField operator; its failures, such as one for a wrong criterion type,
 * propagate unchanged rather than becoming a match.
 */
package com.belvenix.criteria;

import java.util.Map;

final class NotEqualFieldOperator
    implements Operator {

  public final String getID()
      {
          return "notEqualField";
      }

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          return (!DefaultOperators.EqualsField.condition(record, criterion, evaluator));
      }

}
