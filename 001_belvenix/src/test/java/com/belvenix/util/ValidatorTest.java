/*
 * Exercises Validator through DataSource.validateDSRequest, through direct use on one record or a
 * list of records, through the static validateField with a ValidationContext, and through
 * SimpleType conversion. Validator configurations are plain Maps built by map from key/value
 * pairs, and messages reduces an error report to field to errorMessage so that whole reports
 * compare with assertEquals. Members here are also reached by name: odd is registered as the
 * valOdd validator, and Unsure is named as a serverObject class. The SQL test first creates its
 * table in an in-memory H2 database.
 */
package com.belvenix.util;

import static org.junit.Assert.*;

import com.belvenix.datasource.DSRequest;
import com.belvenix.datasource.DSResponse;
import com.belvenix.datasource.DataSource;
import com.belvenix.datasource.SimpleType;
import com.belvenix.datasource.ValidationContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Validators of a DataSource's fields, the built-in ones, custom ones and SimpleType. */
public class ValidatorTest {

    /** The serverObject of valPerson's "even" field: its condition's arguments adapted by type. */
    public static class Even {
        /**
         * true only for an even value on the field named even of the DataSource named valPerson: 4
         * gives true, 3 gives false, and the same value on any other field or DataSource gives
         * false.
         */
        public boolean condition(int value, Map validator, String fieldName, Map record, DataSource ds) {
            return value % 2 == 0 && "even".equals(fieldName) && "valPerson".equals(ds.getName());
        }
    }

    /** A serverCustom condition that can't tell. */
    public static class Unsure {
        /**
         * Neither true nor false; serverCustomConditionAnsweringNullFailsTheField expects this to
         * count as a failure.
         */
        public Boolean condition(Object value) {
            return null;
        }
    }

    /** valPerson's serverValidationFunction. */
    public static ErrorMessage odd(Map validator, Object value, Map record) {
        // The value's string form is parsed as an int: "3" gives remainder 1 and null (passes),
        // "4" gives remainder 0 and the error; a non-numeric value throws NumberFormatException.
        return Integer.parseInt(value.toString()) % 2 == 1 ? null : new ErrorMessage("Must be odd");
    }

    /**
     * Takes keys at even indexes and values at odd ones; an odd-length array throws
     * ArrayIndexOutOfBoundsException, and a repeated key keeps its last value.
     */
    private static Map map(Object[] kv) {
        Map m = new HashMap();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /** field -> errorMessage (or a List of them) */
    private static Map messages(Map report) {
        // A null report, meaning no errors, stays null so it can be compared with assertNull.
        if (report == null) return null;
        Map messages = new HashMap();
        for (Iterator i = report.keySet().iterator(); i.hasNext(); ) {
            Object field = i.next();
            Object error = report.get(field);
            // A single error Map gives its errorMessage; anything else, such as a List of errors,
            // is kept as it is.
            messages.put(field, error instanceof Map ? ((Map) error).get("errorMessage") : error);
        }
        return messages;
    }

    private static DSRequest request(String ds, String operationType, Map values) {
        DSRequest request = new DSRequest(ds, operationType);
        request.setValues(values);
        return request;
    }

    @Test
    public void recordGetsExactlyTheErrorsItsValidatorsDefine() throws Exception {
        DataSource ds = DataSource.forName("valPerson");
        Map good = map(new Object[] {"name", "Ann", "age", "30", "email", "ann@val.test", "role", "admin",
                "code", "V12", "even", "4", "odd", "3"});
        // A record that passes every validator yields null, not a success response.
        assertNull(ds.validateDSRequest(request("valPerson", "add", good)));

        // name is missing (required) and manager is absent while role is user; each other field
        // fails its own validator.
        Map bad = map(new Object[] {"age", "x", "email", "ann", "role", "user", "code", "X12", "even", "3", "odd", "4"});
        DSResponse response = ds.validateDSRequest(request("valPerson", "add", bad));
        assertEquals(DSResponse.STATUS_VALIDATION_ERROR, response.getStatus());
        Map expected = map(new Object[] {"name", "Field is required", "age", "Must be a whole number.",
                "email", "Not an e-mail address", "manager", "A user needs a manager", "code", "Failed custom validation",
                "even", "Must be even", "odd", "Must be odd"});
        assertEquals(expected, messages((Map) response.getErrors()));

        // an update checks the values it sends; the static form answers the report first
        List result = DataSource.validateDSRequest(ds, request("valPerson", "update", map(new Object[] {"age", "12"})));
        assertEquals(map(new Object[] {"age", "Must be greater than 18"}), messages((Map) result.get(0)));
        // The integerRange bound is reported as a Long in the error Map.
        assertEquals(new Long(18), ((Map) ((Map) result.get(0)).get("age")).get("bound"));
    }

    /** type and params, a good value, a bad value and the default message for it */
    private static final Object[][] BUILT_INS = {
        {"required", "", "x", "", "Field is required"},
        {"isBoolean", "", "true", new Object(), "Must be a true/false value"},
        {"isInteger", "", "12", "1.5", "Must be a whole number."},
        {"isDate", "", "2020-01-02 10:20:30", "2 Jan", "Must be a date."},
        {"isTime", "", "10:20:30", "noon", "Must be a time."},
        {"integerRange", "min=1,max=10", "10", "11", "Must be less than 10"},
        {"regexp", "expression=^\\d{3}$", "123", "1234", "Validation failed"},
        {"lengthRange", "min=2,max=3", "abc", "abcd", "Must be between 2-3 characters long"},
        {"matchesField", "otherField=other", "o", "p", "Does not match value in field 'other'"},
        {"isOneOf", "list", "b", "c", "Must be one of [a, b]."},
        {"inValueMap", "valueMap", "a", "c", "Must be one of [a, b]."},
        {"contains", "substring=@", "a@b", "ab", "Must contain '@'"},
        {"doesntContain", "substring=@", "ab", "a@b", "Must not contain '@'"},
        {"substringCount", "substring=a,operator=>=,count=2", "aab", "ab", "Must contain >= 2 instances of 'a'"},
        {"mask", "mask=^\\d\\d\\d-\\d\\d\\d\\d$", "555-1234", "5551234", "Validation failed"},
        {"floatLimit", "max=10,precision=2", "9.99", "1.234", "No more than 2 digits after the decimal point."},
        {"floatPrecision", "precision=1", "1.5", "1.55", "No more than 1 digits after the decimal point."},
        {"floatRange", "min=0,max=1", "0.5", "1.5", "Validation failed"},
        {"isFloat", "", "1e3", "x", "Must be a valid decimal."},
        {"isIdentifier", "", "a_1", "1a", "Not a valid identifier"},
        {"isURL", "", "http://val.test/", "val.test", "no protocol: val.test"},
        {"isRegexp", "", "a+", "(", null},
        {"integerOrAuto", "", "AUTO", "x", "Must be a whole number or \"auto\""},
        {"isMeasure", "", "50%", "5.5%", "Must be a whole number, percentage, \"*\" or \"auto\""},
        {"isColor", "", "#aa0033", "#gg0000", "Not a valid color"},
        {"valOdd", "", "3", "4", "Must be odd"},
    };

    @Test
    public void everyBuiltInValidatorReportsItsDefaultMessage() throws Exception {
        // Looked up by its exact parameter types and registered before the loop reaches the valOdd
        // row.
        Validator.addValidator("valOdd", getClass().getMethod("odd", new Class[] {Map.class, Object.class, Map.class}));
        for (int i = 0; i < BUILT_INS.length; i++) {
            Object[] c = BUILT_INS[i];
            // v indexes the row: 2 is the good value, 3 the bad one.
            for (int v = 2; v <= 3; v++) {
                Map validator = map(new Object[] {"type", c[0]});
                // The list and valueMap rows get a List [a, b] under that key, which is where
                // "Must be one of [a, b]." comes from.
                if ("list".equals(c[1]) || "valueMap".equals(c[1])) validator.put(c[1], Arrays.asList(new String[] {"a", "b"}));
                else if (!"".equals(c[1])) validator.putAll(map(((String) c[1]).split("(?<!>)[=,]")));
                // other is always "o", so matchesField passes on "o" and fails on "p".
                Map record = map(new Object[] {"f", c[v], "other", "o"});
                ErrorReport report = new Validator(map(new Object[] {"f", validator})).validateRecord(record);
                String label = c[0] + " on " + c[v];
                if (v == 2) {
                    assertNull(label, report);
                } else if (c[4] == null) {
                    assertNotNull(label, ((Map) report.get("f")).get("errorMessage"));
                } else {
                    assertEquals(label, c[4], ((Map) report.get("f")).get("errorMessage"));
                }
            }
        }
        Validator lengths = new Validator(map(new Object[] {"f", map(new Object[] {"type", "lengthRange", "max", "2"})}));
        // Only failing records give reports: of "ab" and "abc" with max 2, one report.
        List reports = lengths.validateRecords(Arrays.asList(new Map[] {map(new Object[] {"f", "ab"}), map(new Object[] {"f", "abc"})}));
        assertEquals(1, reports.size());
        // When every record passes, the result is null rather than an empty List.
        assertNull(lengths.validateRecords(Arrays.asList(new Map[] {map(new Object[] {"f", "ab"})})));
    }

    @Test
    public void isUniqueAndHasRelatedRecordAskTheSqlTable() throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database after close, so the table and row outlive
        // this connection for later connections to the same URL; IF NOT EXISTS and MERGE let a
        // rerun in the same JVM pass.
        Connection c = DriverManager.getConnection("jdbc:h2:mem:test;DB_CLOSE_DELAY=-1", "sa", "");
        try {
            c.createStatement().execute("CREATE TABLE IF NOT EXISTS valUser (login VARCHAR(20) PRIMARY KEY, referrer VARCHAR(20))");
            c.createStatement().execute("MERGE INTO valUser (login, referrer) VALUES ('ann', NULL)");
        } finally {
            c.close();
        }
        DataSource ds = DataSource.forName("valUser");
        // zed is a new login and ann exists as a referrer, so both checks pass.
        assertNull(ds.validateDSRequest(request("valUser", "add", map(new Object[] {"login", "zed", "referrer", "ann"}))));
        // ann is already taken and nobody has no row, so each field gets its own error.
        DSResponse response = ds.validateDSRequest(request("valUser", "add", map(new Object[] {"login", "ann", "referrer", "nobody"})));
        assertEquals(map(new Object[] {"login", "Login taken", "referrer", "Related record does not exist"}),
                messages((Map) response.getErrors()));
        // validateRecord puts no field into the context: no foreignKey to derive the relation from
        ErrorReport report = new Validator(map(new Object[] {"referrer", map(new Object[] {"type", "hasRelatedRecord"})}))
                .validateRecord(map(new Object[] {"referrer", "ann"}));
        assertTrue(((String) messages(report).get("referrer")).startsWith("Field referrer - 'hasRelatedRecord' validation could not derive"));
    }

    @Test
    public void serverCustomConditionAnsweringNullFailsTheField() throws Exception {
        // The current DataSource is valPerson, which the condition can look up.
        ValidationContext context = new ValidationContext();
        context.setCurrentDataSource(DataSource.forName("valPerson"));
        Map unsure = map(new Object[] {"type", "serverCustom", "serverObject", map(new Object[] {"className", Unsure.class.getName()})});
        // Unsure's null answer for the value "4" on field even gives the default custom failure
        // message.
        ErrorReport report = Validator.validateField(map(new Object[] {"even", "4"}), "even", Arrays.asList(new Object[] {unsure}), context);
        assertEquals("Failed custom validation", messages(report).get("even"));
    }

    @Test
    public void simpleTypeConvertsValuesAndFilesErrorsByRecordPath() throws Exception {
        // stopIfFalse on isInteger means a value that is not an integer skips integerRange.
        SimpleType type = new SimpleType("valAge", Arrays.asList(new Object[] {
                map(new Object[] {"type", "isInteger", "stopIfFalse", Boolean.TRUE}),
                map(new Object[] {"type", "integerRange", "min", "0"})}));
        ValidationContext context = new ValidationContext();
        // The path /0/age makes errors file under record path "/0" and field age.
        context.addPath("0");
        context.addPath("age");
        // "12" comes back converted to Long 12, with nothing reported.
        assertEquals(new Long(12), type.create("12", context));
        assertNull(context.getErrors());

        List ages = new ArrayList(Arrays.asList(new Object[] {"1", "x", "-3"}));
        // A List is converted in place and returned as the same instance; "x" fails and stays a
        // String.
        assertSame(ages, type.create(ages, context));
        assertEquals(Arrays.asList(new Object[] {new Long(1), "x", new Long(-3)}), ages);
        // Pops age and 0 and pushes 1 and age, so the next error files under "/1".
        context.removePathSegment();
        context.removePathSegment();
        context.addPath("1");
        context.addPath("age");
        type.create("y", context);

        Map errors = context.getErrors();
        // Two record paths: "/0" with two age errors and "/1" with one.
        assertEquals(2, errors.size());
        Map first = (Map) errors.get("/0");
        assertEquals("/0", first.get("recordPath"));
        List ageErrors = (List) first.get("age");
        assertEquals("Must be a whole number.", ((Map) ageErrors.get(0)).get("errorMessage"));
        // The first error comes from "x", which stops at isInteger; the second comes from -3,
        // which fails the range; both share /0/age, so that field holds a List.
        assertEquals("Must be greater than 0", ((Map) ageErrors.get(1)).get("errorMessage"));
        // A field with a single error holds a Map rather than a List.
        assertEquals("Must be a whole number.", ((Map) ((Map) errors.get("/1")).get("age")).get("errorMessage"));
    }
}
