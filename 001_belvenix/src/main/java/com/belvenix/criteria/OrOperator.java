package com.belvenix.criteria;

import com.belvenix.criteria.criterion.OrCriterion;

import java.util.Map;

/**
 * Operator "or" requires an OrCriterion.
 */
final class OrOperator
    implements Operator {

  public final String getID()
      {
          return "or";
      }

  /**
   * Checks for the logical or of one or more Criterion objects
   * @param criterion an instance of OrCriterion
   * @return true or false depending on the parameters boolean logic
    */
  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          OrCriterion orCriterion = null;

          try
          {
              orCriterion = (OrCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          boolean nextVal;
          Criterion subCriterion;

          int numCriteria = orCriterion.getCriteria().size();

          // Sub-criteria are evaluated in list order, and evaluation stops at the first true, so
          // later ones are skipped. An empty list returns false.
          for (int i = 0; i < numCriteria; i++)
          {
              subCriterion = (Criterion) orCriterion.getCriteria().get(i);

              nextVal = evaluator.evaluateCriterion(record, subCriterion);

              DefaultOperators.log.debug("Or " + i + "/" + (numCriteria - 1) + ": " + nextVal);

              if (nextVal)
              {
                  return true;
              }
          }
          return false;
      }

}
