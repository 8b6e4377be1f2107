/*
 * Runs criteria Maps through DataSource.matchesCriteria over three fixed people. select joins the
 * names of the matching records in list order, so each expectation reads as a comma-separated name
 * list, with "" meaning none. Tests cover plain field-to-value Maps, AdvancedCriteria junctions,
 * type conversion of the criterion to the record's value, range ends, nesting, and criteria of the
 * wrong shape.
 */
package com.belvenix.criteria;

import static org.junit.Assert.*;

import com.belvenix.datasource.DataSource;
import com.belvenix.util.DataTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Criteria Maps evaluated through DataSource.matchesCriteria against a few records. */
public class CriteriaTest {

    private DataSource ds;
    private List people;

    /**
     * The array alternates key and value, so it needs an even length; a trailing key without a
     * value would index past the end.
     */
    private static Map map(Object[] kv) {
        Map m = new HashMap();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static Map crit(String field, String op, Object value) {
        return map(new Object[] {"fieldName", field, "operator", op, "value", value});
    }

    /**
     * The "_constructor" entry marks the Map as AdvancedCriteria, and "criteria" holds its
     * sub-criteria.
     */
    private static Map junction(String op, Map[] criteria) {
        return map(new Object[] {"_constructor", "AdvancedCriteria", "operator", op, "criteria", Arrays.asList(criteria)});
    }

    @Before
    public void setUp() throws Exception {
        // The records mix types on purpose. Ann's score is a Double and Bob's an Integer, and Cy
        // has null score and born, so comparisons and null handling are tested.
        ds = DataSource.forName("valPerson");
        people = new ArrayList();
        people.add(map(new Object[] {"name", "Ann", "age", new Integer(30), "dept", "eng", "score", new Double(2.5),
                "born", DataTools.convertType(java.util.Date.class, "1990-05-01")}));
        people.add(map(new Object[] {"name", "Bob", "age", new Integer(17), "dept", "ops", "score", new Integer(1),
                "born", DataTools.convertType(java.util.Date.class, "2004-01-01")}));
        people.add(map(new Object[] {"name", "Cy", "age", new Integer(45), "dept", "eng", "score", null, "born", null}));
    }

    private String select(Map criteria) throws Exception {
        StringBuffer names = new StringBuffer();
        for (int i = 0; i < people.size(); i++) {
            Map person = (Map) people.get(i);
            if (ds.matchesCriteria(person, criteria)) names.append(names.length() == 0 ? "" : ",").append(person.get("name"));
        }
        return names.toString();
    }

    @Test
    public void criteriaSelectExactlyTheRecordsTheyDescribe() throws Exception {
        // In a plain Map a List value matches any of its members, and several keys must all match:
        // only Cy is both eng and 45.
        assertEquals("Ann,Cy", select(map(new Object[] {"dept", "eng"})));
        assertEquals("Ann,Bob,Cy", select(map(new Object[] {"dept", Arrays.asList(new String[] {"eng", "ops"})})));
        assertEquals("Cy", select(map(new Object[] {"dept", "eng", "age", new Integer(45)})));
        // The age bound drops Bob (17), the case-insensitive "a" prefix keeps only Ann, and
        // notNull would drop Cy anyway.
        assertEquals("Ann", select(junction("and", new Map[] {crit("age", "greaterOrEqual", new Integer(18)),
                crit("name", "iStartsWith", "a"), crit("score", "notNull", null)})));
        // The regexp matches Ann and Bob, and "hr" matches no one, so the "or" yields Ann,Bob.
        assertEquals("Ann,Bob", select(junction("or", new Map[] {crit("name", "regexp", "^[AB]"),
                crit("dept", "inSet", Arrays.asList(new String[] {"hr"}))})));
        // The String "18" is compared numerically: the eng people are 30 and 45, so no one passes.
        assertEquals("", select(junction("and", new Map[] {crit("dept", "equals", "eng"), crit("age", "lessThan", "18")})));
    }

    @Test
    public void comparisonsConvertTheCriterionToTheRecordValue() throws Exception {
        // string against number, both ways
        assertTrue(ds.matchesCriteria(map(new Object[] {"n", "45"}), map(new Object[] {"n", new Integer(45)})));
        // The criterion "30" is converted to a number and equals Ann's Integer 30.
        assertEquals("Ann", select(map(new Object[] {"age", "30"})));
        assertEquals("Cy", select(crit("age", "greaterThan", "40")));
        // Double against Integer: 1 equals 1.0, 2.5 does not equal 2
        assertEquals("Bob", select(crit("score", "equals", new Double(1.0))));
        // Integer 2 matches neither 2.5 nor 1, and Cy's null score matches nothing.
        assertEquals("", select(crit("score", "equals", new Integer(2))));
        assertEquals("Ann", select(crit("score", "greaterThan", new Integer(2))));
        // dates, from a String or a Date value; a null date passes only an inclusive upper bound
        assertEquals("Bob", select(crit("born", "greaterThan", "2000-01-01")));
        // Ann's date equals the bound, so it passes the inclusive test; Bob, born 2004, is after
        // it.
        assertEquals("Ann,Cy", select(crit("born", "lessOrEqual", DataTools.convertType(java.util.Date.class, "1990-05-01"))));
    }

    @Test
    public void rangesExcludeOrIncludeTheirEnds() throws Exception {
        // The ends are 17 (Bob) and 30 (Ann), so exclusive "between" matches no one and the
        // inclusive form matches both. Without "end" only the lower bound applies: inclusive, 17
        // and up gives everyone; exclusive, above 17 gives Ann,Cy.
        Map range = map(new Object[] {"fieldName", "age", "operator", "between", "start", new Integer(17), "end", new Integer(30)});
        assertEquals("", select(range));
        range.put("operator", "betweenInclusive");
        assertEquals("Ann,Bob", select(range));
        range.remove("end");
        assertEquals("Ann,Bob,Cy", select(range));
        range.put("operator", "between");
        assertEquals("Ann,Cy", select(range));
    }

    @Test
    public void andOrNotNest() throws Exception {
        // Only Cy is over 40 with a null score; adding ops brings in Bob, and negating that leaves
        // Ann.
        Map oldWithoutScore = junction("and", new Map[] {crit("age", "greaterThan", new Integer(40)), crit("score", "isNull", null)});
        Map opsOrOld = junction("or", new Map[] {crit("dept", "equals", "ops"), oldWithoutScore});
        assertEquals("Bob,Cy", select(opsOrOld));
        assertEquals("Ann", select(junction("not", new Map[] {opsOrOld})));
        // An empty "and" matches every record, while an empty "or" matches none.
        assertEquals("Ann,Bob,Cy", select(junction("and", new Map[0])));
        assertEquals("", select(junction("or", new Map[0])));
    }

    @Test
    public void aCriterionOfTheWrongTypeIsRefused() throws Exception {
        try {
            // Here "between" gets a "value" but no start or end, and is rejected with that exact
            // message.
            select(crit("age", "between", new Integer(5)));
            fail("between took a single value");
        } catch (Exception e) {
            assertEquals("invalid Criterion for operator", e.getMessage());
        }
        try {
            select(junction("not", new Map[] {crit("dept", "equals", "ops"), crit("age", "isNull", null)}));
            fail("not took two sub-criteria");
        } catch (Exception e) {
            // The phrase must appear after the start of the message, so the message has text
            // before it.
            assertTrue(e.getMessage().indexOf("exactly one") > 0);
        }
    }
}
