package com.belvenix.criteria;

import com.belvenix.criteria.criterion.AndCriterion;

import java.util.Map;

/**
 * Operator "and" requires an AndCriterion.
 */
final class AndOperator
    implements Operator {

  public final String getID()
      {
          return "and";
      }

  /** Checks for the logical and of one or more Criterion objects
   * @param criterion an instance of AndCriterion
   * @return true or false depending on the parameters boolean logic
    */
  public final boolean condition(Map record, Criterion criterion,
                                 Evaluator evaluator) throws Exception
      {

          AndCriterion andCriterion = null;
          try
          {
              andCriterion = (AndCriterion) criterion;
          }
          catch (ClassCastException e)
          {
              throw (new Exception("invalid Criterion for operator"));
          }

          boolean nextVal;
          Criterion subCriterion;

          int numCriteria = andCriterion.getCriteria().size();

          // Sub-criteria are evaluated in list order through the evaluator, and evaluation stops
          // at the first false, so later ones are never run. An empty list returns true.
          for (int i = 0; i < numCriteria; i++)
          {
              subCriterion = (Criterion) andCriterion.getCriteria().get(i);

              DefaultOperators.logDumpValue("And", "criterion", subCriterion);

              nextVal = evaluator.evaluateCriterion(record, subCriterion);

              DefaultOperators.log.debug("And " + i + "/" + (numCriteria - 1) + ": " + nextVal);

              if (!nextVal)
              {
                  return false;
              }
          }
          return true;
      }

}
