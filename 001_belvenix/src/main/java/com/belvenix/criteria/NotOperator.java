package com.belvenix.criteria;

import com.belvenix.criteria.criterion.NotCriterion;

import java.util.Map;

/**
 * Operator "not" requires a NotCriterion.
 */
final class NotOperator
    implements Operator {

  public final String getID()
      {
          return "not";
      }

  /**
   * The child of the not criterion is evaluated, and then it is returned with an opposite sign
   * @param criterion an instance of the NotCriterion class
   * @return true or false depending on the parameters boolean logic
   * @throws Exception
    */

  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          NotCriterion notCriterion = null;
          try
          {
              notCriterion = (NotCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          int numCriteria = notCriterion.getCriteria().size();

          // Exactly one sub-criterion is required; zero or several throw instead of being
          // combined.
          if (numCriteria != 1)
          {
              throw (new Exception("\"not\" criterion requres exactly one subcriterion"));
          }

          Criterion subCriterion = (Criterion) notCriterion.getCriteria().get(0);

          boolean nextVal = evaluator.evaluateCriterion(record, subCriterion);
          // A plain negation of the sub-criterion's result; an exception from evaluating it
          // propagates unchanged.
          boolean returnCode = (!nextVal);

          DefaultOperators.log.debug("Not:" + returnCode);

          return returnCode;

      }

}
