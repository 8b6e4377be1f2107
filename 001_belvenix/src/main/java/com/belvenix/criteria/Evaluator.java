package com.belvenix.criteria;

import com.belvenix.criteria.criterion.AndCriterion;
import com.belvenix.criteria.criterion.IsNullCriterion;
import com.belvenix.criteria.criterion.NotCriterion;
import com.belvenix.criteria.criterion.NotNullCriterion;
import com.belvenix.criteria.criterion.OrCriterion;
import com.belvenix.criteria.criterion.OtherFieldCriterion;
import com.belvenix.criteria.criterion.RangeCriterion;
import com.belvenix.criteria.criterion.SetCriterion;
import com.belvenix.criteria.criterion.SimpleCriterion;
import com.belvenix.util.DataTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Evaluates a criteria tree against a record with the operators of DefaultOperators.
 */
public class Evaluator {

    private static Map operators;

    private static synchronized Map getOperators() {
        if (operators == null) operators = DefaultOperators.getDefaultOperatorMap();
        return operators;
    }

    public boolean evaluateCriterion(Map record, Criterion criterion) throws Exception {
        Operator operator = (Operator) getOperators().get(criterion.getOperator());
        if (operator == null) throw new Exception("unknown criteria operator '" + criterion.getOperator() + "'");
        return operator.condition(record, criterion, this);
    }

    /**
     * Builds the criterion tree of a criteria Map. Plain criteria ({field: value, ...}) match when
     * every field equals its value ("equals", or "inSet" for a list of values). The client's
     * AdvancedCriteria ({_constructor: "AdvancedCriteria", operator, fieldName, value, start, end,
     * criteria: [...]}) take the kind of criterion from their shape: "and", "or" and "not" over
     * sub-criteria, start/end a range, a list value a set, isNull/notNull, operators on "...Field"
     * the other field named by value, else one value. An operator given a shape it can't read
     * (e.g. "between" with a value) fails with "invalid Criterion for operator".
     */
    public static Criterion buildCriterion(Map criteria) {
        if (!"AdvancedCriteria".equals(criteria.get("_constructor")) && !criteria.containsKey("operator")) {
            List subCriteria = new ArrayList();
            for (Iterator i = criteria.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                String fieldName = (String) entry.getKey();
                Object value = entry.getValue();
                if (value instanceof Collection) subCriteria.add(new SetCriterion("inSet", fieldName, (Collection) value));
                else subCriteria.add(new SimpleCriterion("equals", fieldName, asString(value)));
            }
            return new AndCriterion(subCriteria);
        }
        String operator = (String) criteria.get("operator");
        String fieldName = (String) criteria.get("fieldName");
        Object value = criteria.get("value");
        if ("and".equals(operator) || "or".equals(operator) || "not".equals(operator)) {
            List subCriteria = new ArrayList();
            List subMaps = DataTools.makeListIfSingle(criteria.get("criteria"));
            for (int i = 0; subMaps != null && i < subMaps.size(); i++) {
                subCriteria.add(buildCriterion((Map) subMaps.get(i)));
            }
            if ("or".equals(operator)) return new OrCriterion(subCriteria);
            if ("not".equals(operator)) return new NotCriterion(subCriteria);
            return new AndCriterion(subCriteria);
        }
        if (criteria.containsKey("start") || criteria.containsKey("end")) {
            return new RangeCriterion(operator, fieldName, asString(criteria.get("start")), asString(criteria.get("end")));
        }
        if (value instanceof Collection) return new SetCriterion(operator, fieldName, (Collection) value);
        if ("isNull".equals(operator)) return new IsNullCriterion(fieldName);
        if ("notNull".equals(operator)) return new NotNullCriterion(fieldName);
        if (operator != null && operator.endsWith("Field")) return new OtherFieldCriterion(operator, fieldName, (String) value);
        return new SimpleCriterion(operator, fieldName, asString(value));
    }

    /**
     * The operators take a criterion value as a String and convert it to the record value's type;
     * a Date is written in a form DataTools.convertType reads back to the same instant.
     */
    private static String asString(Object value) {
        if (value == null || value instanceof String) return (String) value;
        if (value instanceof Date) return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format((Date) value);
        return value.toString();
    }
}
