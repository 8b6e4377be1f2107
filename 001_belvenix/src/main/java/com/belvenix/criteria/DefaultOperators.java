package com.belvenix.criteria;

import com.belvenix.log.Logger;
import com.belvenix.util.DataTools;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the built-in operators as public static Operator fields, plus the comparison helpers they
 * share. getDefaultOperatorMap finds the operators by reflection, so any new static field of an
 * Operator type is registered under its getID() with no further wiring.
 */
public class DefaultOperators {

    public static Logger log;

	/**  Equals tests the field value for equality with the criterion value.
/// 	@member DefaultOperators.Equals
    */
    public static Operator Equals = new EqualsOperator();



/// 	@member DefaultOperators.NotEqual
/// 	@throws Exception
/// 	@memo The logical opposite of Equals.
/// 	@doc Checks to see if the two parameters are <b>NOT</b> equal.
    public static Operator NotEqual = new NotEqualOperator();



/// 	@member DefaultOperators.GreaterThan
/// 	@throws Exception
/// 	@memo Greater than.
/// 	@doc Returns true if fieldValue is greater than the value specified in the criterion,
/// false if not.
/// 		@param fieldValue A comparable object
/// 		@param criterionValue a serialized form of the value to compare to.
	/**  Tests for greater than.
/// 	@member DefaultOperators.GreaterThan
    */
    public static Operator GreaterThan = new GreaterThanOperator();




/// 	@member DefaultOperators.LessThan
/// 	@throws Exception
/// 	@memo Less than.
/// 	@doc Returns true if fieldValue is less than the value specified in the criterion,
/// false if not.
/// 		@param fieldValue A comparable object
/// 		@param criterionValue a serialized form of the value to compare to.

	/**  Tests for less than.
/// 	@member DefaultOperators.LessThan
    */
    public static Operator LessThan = new LessThanOperator();



/// 	@member DefaultOperators.GreaterOrEqual
/// 	@throws Exception
/// 	@memo Greater or Equals to the comparison value.
/// 	@doc Returns true if fieldValue is greater than or equal to the value specified in the criterion,
/// false if not.
/// 		@param fieldValue A comparable object
/// 		@param criterionValue a serialized form of the value to compare to.

    /**  Greater than or equal.
/// 	@member DefaultOperators.GreaterOrEqual
    */
    public static Operator GreaterOrEqual = new GreaterOrEqualOperator();



/// 	@member DefaultOperators.LessOrEqual
/// 	@throws Exception
/// 	@memo Less or equal to the comparison value.
/// 	@doc Returns true if fieldValue is less than or equal to the value specified in the criterion,
/// false if not.
/// 		@param fieldValue A comparable object
/// 		@param criterionValue a serialized form of the value to compare to.

    /**  Less than or equal.
/// 	@member DefaultOperators.LessOrEqual
    */
    public static Operator LessOrEqual = new LessOrEqualOperator();



/// 	@member DefaultOperators.Between
/// 	@throws Exception
/// 	@memo Compares fieldValue against the lower and upper ends of the criterion range.
/// 	@doc Returns true if fieldValue is in the range specified, false if not.
/// 	@param fieldValue A comparable object

    /**  Between returns true if fieldValue is in the range specified, false if not.
/// 	@member DefaultOperators.Between
    */
    public static Operator Between = new BetweenOperator();



/// 	@member DefaultOperators.BetweenInclusive
/// 	@throws Exception
/// 	@memo Compares fieldValue against the lower and upper ends of the criterion range.
/// 		Note that Between by default does not include the values equal to the start
/// and end of the range.  Use BetweenInclusive to have them included.
/// 	@doc Returns true if fieldValue is in the range specified, including equality,
/// false if not.
/// 	@param fieldValue A comparable object

	/**  Between or equal returns true if fieldValue is in the range specified, including its ends, false if not.
/// 	@member DefaultOperators.BetweenInclusive
    */
    public static Operator BetweenInclusive = new BetweenInclusiveOperator();



/// 	@member DefaultOperators.IContains
/// 	@throws Exception
/// 	@memo Case insensitive: Does the second String occur inside the first?
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.
///

    /**  e.g. "A quick brown fox".iContains("RoW") returns true
/// 	@member DefaultOperators.IContains
    */
    public static Operator IContains = new IContainsOperator();



/// 	@member DefaultOperators.IStartsWith
/// 	@throws Exception
/// 	@memo Case insensitive: Does the second String occur at the beginning of the first?
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.
///

    /**  e.g. "A quick brown fox".iStartsWith("A quick") returns true
/// 	@member DefaultOperators.IStartsWith
    */
    public static Operator IStartsWith = new IStartsWithOperator();



/// 	@member DefaultOperators.IEndsWith
/// 	@throws Exception
/// 	@memo Case insensitive: Does the second String occur at the end of the first?
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.
///

    /**  e.g. "A quick brown fox".iEndsWith("BROWN fox") returns true
/// 	@member DefaultOperators.IEndsWith
    */
    public static Operator IEndsWith = new IEndsWithOperator();



/// 	@member DefaultOperators.Contains
/// 	@throws Exception
/// 	@memo Case sensitive: Does the second String occur inside the first?
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.
///

    /**  e.g. "Content-Type".contains(";") would return false
/// 	@member DefaultOperators.Contains
    */
    public static Operator Contains = new ContainsOperator();



/// 	@member DefaultOperators.StartsWith
/// 	@throws Exception
/// 	@memo Case sensitive: Does the second String occur at the beginning of the first?
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.
///

	/**  e.g. "Content-Type".startsWith("Content-") would return true
///  	@member DefaultOperators.StartsWith
    */
    public static Operator StartsWith = new StartsWithOperator();



/// 	@member DefaultOperators.EndsWith
/// 	@throws Exception
/// 	@memo Case sensitive: Does the second String occur at the end of the first?
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.


	/** e.g. "Upcoming events".endsWith("OUTSCOMING events") returns false
///  	@member DefaultOperators.EndsWith
    */
    public static Operator EndsWith = new EndsWithOperator();



/// 	@member DefaultOperators.INotContains
/// 	@throws Exception
/// 	@memo Case insensitive: The logical opposite of IContains.
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.

	/** e.g. "Body".iNotContains("BoD") returns false
/// 	@member DefaultOperators.INotContains 
    */
    public static Operator INotContains = new INotContainsOperator();



/// 	@member DefaultOperators.INotStartsWith
/// 	@throws Exception
/// 	@memo Case insensitive: The logical opposite of IStartsWith
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.

	/** e.g. "ABC".iNotStartsWith("ab") returns false.
/// 	@member DefaultOperators.INotStartsWith
    */
    public static Operator INotStartsWith = new INotStartsWithOperator();



/// 	@member DefaultOperators.INotEndsWith
/// 	@throws Exception
/// 	@memo Case insensitive: The logical opposite of IEndsWith
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.

/// If the first String does not end with the Second String, ignoring case,
/// then this method will return true.

	/** e.g. "ABC".iNotEndsWith("BC") returns false.
/// 	@member DefaultOperators.INotEndsWith
    */
    public static Operator INotEndsWith = new INotEndsWithOperator();



/// 	@member DefaultOperators.NotContains
/// 	@throws Exception
/// 	@memo Case sensitive: The logical opposite of Contains
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.

	/** If the first String does not contain the second String
/// 	@member DefaultOperators.NotContains
    */
    public static Operator NotContains = new NotContainsOperator();



/// 	@member DefaultOperators.NotStartsWith
/// 	@throws Exception
/// 	@memo Case sensitive: The logical opposite of StartsWith
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.

/// If the first String does not start with the second String,
/// then this method returns true.

	/**  e.g. "ABC".notStartsWith("BC") returns true
/// 	@member DefaultOperators.NotStartsWith
    */
    public static Operator NotStartsWith = new NotStartsWithOperator();



/// 	@member DefaultOperators.NotEndsWith
/// 	@throws Exception
/// 	@memo Case sensitive: The logical opposite of EndsWith.
/// 	@doc Note that fieldValue must be of type java.lang.String, or an
/// Exception will get thrown. The criterion value must be a java.lang.String as well.

	/**  e.g. "StartingWith".notEndsWith("With") returns false.
/// 	@member DefaultOperators.NotEndsWith
    */
    public static Operator NotEndsWith = new NotEndsWithOperator();



/// 	@member DefaultOperators.IsNull
/// 	@throws Exception
/// 	@memo Null check.  Returns true if the value is null.
/// 	@doc This operator should be evaluated at an IsNullCriterion.
///
///	@param fieldContents Object The value of the field being evaluated.
/// 	@param operand Not used.

    /**  If the value is "null".
/// 	@member DefaultOperators.IsNull
    */
    public static Operator IsNull = new IsNullOperator();



/// 	@member DefaultOperators.NotNull
/// 	@throws Exception
/// 	@memo Null check.  Returns true if the value is not null.
/// 	@doc This operator should be combined with a NotNullCriterion.
///
///	@param fieldContents Object The value of the field being evaluated.
/// 	@param operand Not used.

    /**  If the value is NOT "null".
/// 	@member DefaultOperators.NotNull
    */
    public static Operator NotNull = new NotNullOperator();



/// 	@member DefaultOperators.Regexp
/// 	@throws Exception
/// 	@memo Case sensitive: Checks the field against a regular expression for a match.
/// 	@doc Does a case-sensitive match of the field value against the passed regular
///  expression.
///
///	@param fieldContents A java.lang.String.
/// 	@param operand The regular expression.

	/**  See RegExp documentation for information.
/// 	@member DefaultOperators.Regexp
    */
    public static Operator Regexp = new RegexpOperator();



/// 	@member DefaultOperators.Iregexp
/// 	@throws Exception
/// 	@memo Case insensitive: Checks the field against a regular expression for a match.
/// 	@doc Does a case-insensitive match of the field value against the passed regular
///  expression.
///
///	@param fieldContents A java.lang.String.
/// 	@param operand The regular expression.

	/**  See RegExp documentation for more details.
/// 	@member DefaultOperators.Iregexp
    */
    public static Operator Iregexp = new IregexpOperator();



/// 	@member DefaultOperators.InSet
/// 	@throws Exception
/// 	@memo Checks the field against a set of values.  Returns true if the field value
/// is in the list.
/// 	@doc Checks the field against the list of values in the passed list
///  expression.
///
///	@param fieldContents A java.lang.Object
/// 	@param operand A list in java or a set in generic, serialized format
///  containing the values.

	/**  See InSet for documentation.
/// 	@member DefaultOperators.InSet
    */
    public static Operator InSet = new InSetOperator();



/// 	@member DefaultOperators.NotInSet
/// 	@throws Exception
/// 	@memo Checks the field against a set of values.  Returns true if the field value
/// is not in the list.
/// 	@doc Checks the field against the list of values in the passed list
///  expression.
///
///	@param fieldContents A java.lang.Object
/// 	@param operand A list in java or a set in generic, serialized format
///  containing the values.

	/**  See InSet for more details.
/// 	@member DefaultOperators.NotInSet
    */
    public static Operator NotInSet = new NotInSetOperator();

	



/// 	@member DefaultOperators.EqualsField
/// 	@throws Exception
/// 	@memo Tests for the equality of two fields within the same record
/// or other DataBean.
/// 	@doc Calls java.lang.Object.equals()
///
///	@param fieldContents A java.lang.Object
/// 	@param fieldName A string that is the name of a field in the same
/// dataBean.

	/**  See EqualsField for documentation.
/// 	@member DefaultOperators.EqualsField
    */
    public static Operator EqualsField = new EqualsFieldOperator();



/// 	@member DefaultOperators.NotEqualField
/// 	@throws Exception
/// 	@memo Tests for the in-equality of two fields within the same record or
/// other dataBean.
/// 	@doc Calls java.lang.Object.equals()
///
///	@param fieldContents A java.lang.Object
/// 	@param fieldName A string that is the name of a field in the same
/// dataBean.

	/**  See EqualsField for more details.
/// 	@member DefaultOperators.NotEqualField
    */
    public static Operator NotEqualField = new NotEqualFieldOperator();



/// 	@member DefaultOperators.And
/// 	@throws Exception
/// 	@memo Compound and evaluator.
/// 	@doc Checks for the logical AND of its sub-criteria.

	/**  See And for documentation.
/// 	@member DefaultOperators.And
    */
    public static Operator And = new AndOperator();



/// 	@member DefaultOperators.Not
/// 	@throws Exception
/// 	@memo Compound not evaluator.
/// 	@doc Checks for the logical NOT of a single sub-criterion

	/**  See Not for more information.
/// 	@member DefaultOperators.Not
    */

    public static Operator Not = new NotOperator();



/// 	@member DefaultOperators.Or
/// 	@throws Exception
/// 	@memo Compound or evaluator
/// 	@doc Checks for the logical OR of its sub-criteria.

	/**  See Or for documentation.
/// 	@member DefaultOperators.Or
    */
    public static Operator Or = new OrOperator();



/// 	@member DefaultOperators.GreaterThanField
/// 	@throws Exception
/// 	@memo Returns true if the given field value is greater than the value
/// of a named field in the same dataBean.
/// 	@doc
///
///	@param fieldValue An object being referenced.
/// 	@param fieldName A String, the name of a field in the same dataBean that
/// can be compared against.

	/**  Performs the same assertion as GreaterThan, except it is between two
/// fields in a DataBean, not a field and a literal.
/// 	@member DefaultOperators.GreaterThanField
    */
    public static Operator GreaterThanField = new GreaterThanFieldOperator();



/// 	@member DefaultOperators.LessThanField
/// 	@throws Exception
/// 	@memo Returns true if the given field value is less than the value
/// of a named field in the same dataBean.
/// 	@doc
///
/// @param fieldValue An object being referenced.
/// @param fieldName A String, the name of a field in the same dataBean that
/// can be compared against.

	/**  Performs the same assertion as LessThan, except it is between two
/// fields in a DataBean, not a field and a literal.
/// 	@member DefaultOperators.LessThanField
    */
    public static Operator LessThanField = new LessThanFieldOperator();



/// 	@member DefaultOperators.GreaterOrEqualField
/// 	@throws Exception
/// 	@memo Returns true if the given field value is greater than or equal to the
/// value of the named field in the same dataBean.
///
/// @param fieldValue An object being referenced.
/// @param fieldName A String, the name of a field in the same dataBean that
/// can be compared against.

	/**  Checks if one field in a DataBean is greater than or equal to another.
/// 	@member DefaultOperators.GreaterOrEqualField
    */
    public static Operator GreaterOrEqualField = new GreaterOrEqualFieldOperator();



/// 	@member DefaultOperators.LessOrEqualField
/// 	@throws Exception
/// 	@memo Returns true if the given field value is less than or equal to the
/// value of a named field in the same dataBean.
///
/// @param fieldValue An object being referenced.
/// @param fieldName A String, the name of a field in the same dataBean that
/// can be compared against.

	/** Checks if one field in a DataBean is less than or equal to another.
/// 	@member DefaultOperators.LessOrEqualField
    */
    public static Operator LessOrEqualField = new LessOrEqualFieldOperator();



/// 	@member DefaultOperators.ContainsField
/// 	@throws Exception
/// 	@memo Returns true if the first String contains the second String.
///
/// @param fieldValue A String
/// @param fieldName A String

	/**  Case sensitive: Determines whether the field value contains the value of
/// another field from the same dataBean.
/// 	@member DefaultOperators.ContainsField
    */
    public static Operator ContainsField = new ContainsFieldOperator();




/// 	@member DefaultOperators.StartsWithField
/// 	@throws Exception
/// 	@memo Returns true if the first String starts with the second String.
///
/// @param fieldValue A String
/// @param fieldName A String

	/**  Case sensitive: Determines whether a field value starts with the value from
/// another field in the same dataBean.
/// 	@member DefaultOperators.StartsWithField
    */
    public static Operator StartsWithField = new StartsWithFieldOperator();



/// 	@member DefaultOperators.EndsWithField
/// 	@throws Exception
/// 	@memo Returns true if the first String ends with the second String.
///
/// @param fieldValue A String
/// @param fieldName A String

	/**  Case sensitive: Determines whether a field value ends with the value of
/// another field of the same dataBean.
/// 	@member DefaultOperators.EndsWithField
    */
    public static Operator EndsWithField = new EndsWithFieldOperator();


    /* Converts the configured String operand to the value's type, then tests for equality */
    public static boolean isEqualToConfiguredValue(Object fieldContents, String unserializedParameter)
            throws Exception {

        // Logging runs before any conversion, so the debug output shows the raw field value next
        // to the unconverted String operand.
        logDumpValue("isEqualToConfiguredValue", "value", fieldContents);
        logDumpValue("isEqualToConfiguredValue", "operand", unserializedParameter);

        Object passedParam;

        // With a null on either side the operand stays a raw String, so isEqual yields true only
        // when both are null and false when just one is.
        if (unserializedParameter == null || fieldContents == null) {
            passedParam = unserializedParameter;
        } else {


            // The target type is the runtime class of this field value, not a declared field type,
            // so the same criterion can be converted differently from record to record.
            Class fieldTypeClass = fieldContents.getClass();
            // first try and force parameter to data type of fieldValue
            try {
                passedParam = DataTools.convertType(fieldTypeClass, unserializedParameter);
            } catch (NumberFormatException e) {
                // A NumberFormatException from the first conversion is retried as Double, which
                // sends isEqual down its Double branch; any other exception, or a failure of the
                // retry, propagates to the caller.
                passedParam = DataTools.convertType(Double.class, unserializedParameter);
            }
        }

        logDumpValue("isEqualToConfiguredValue", "passedOp", passedParam);

        boolean ret = isEqual(fieldContents, passedParam);

        log.debug("isEqualToConfiguredValue returns" + ret);

        return ret;
    }

/// 	Simple test for equality of two objects.  If both are null, this returns true.  If
///	one is null, it returns false.  If they are both the same class, and implement the Comparable
///	interface, it uses the compareTo method to compare them.  Otherwise, it calls the equals method
///	of the object on which it was invoked.
///	@param value Object The first value
///	@param operand Object The object it is being compared to.
///	@return boolean true if the objects are equal, false otherwise.
    public static boolean isEqual(Object fieldContents, Object passedParam)
            throws Exception {


        // Both null counts as equal; exactly one null never does.
        if (fieldContents == null) {
            if (passedParam == null) {
                return true;
            } else {
                return false;
            }
        }

        if (passedParam == null) {
            return false;
        }

        // A String field value needs a String or null operand: any other operand type throws
        // ClassCastException from the cast, e.g. "5" against Integer 5 throws rather than
        // returning false.
        if (fieldContents instanceof String) {
            // use java.lang.String equals() method if it's a String
            return ((String) fieldContents).equals((String) passedParam);
        }

        // Both sides must be Numbers to get numeric equality; a Number against a non-Number falls
        // through to the Comparable and equals checks below.
        if (fieldContents instanceof Number && passedParam instanceof Number) {
            // if either Number is a Double or a Float, compare them as that type
            if (fieldContents instanceof Double || passedParam instanceof Double) {
                // Double takes precedence over Float, and one Double side is enough: Integer 3
                // against Double 3.0 compares 3.0 with 3.0 and is equal.
                return doubleCompare(fieldContents, passedParam) == 0;
            }

            // Reached only when neither side is a Double.
            if (fieldContents instanceof Float || passedParam instanceof Float) {
                return floatCompare(fieldContents, passedParam) == 0;
            }

            // neither is a Double or a Float, so do the BigDecimal comparison

            BigDecimal valueBCD = (BigDecimal) DataTools.convertType(BigDecimal.class, fieldContents);
            BigDecimal opBCD = (BigDecimal) DataTools.convertType(BigDecimal.class, passedParam);
            // Any other pair of Numbers is compared as BigDecimal. BigDecimal.equals also requires
            // the same scale, so 2.0 and 2.00 are unequal here, while compareTo in
            // singleRangeCheck treats them as equal.
            return valueBCD.equals(opBCD);
        }


        // compareTo is used only when the operand is an instance of the field value's class (a
        // subclass counts), so it never receives an unrelated type; everything else is left to the
        // field value's own equals.
        if (fieldContents instanceof Comparable && fieldContents.getClass().isInstance(passedParam)) {
            int compareCode = ((Comparable) fieldContents).compareTo(passedParam);
            return compareCode == 0;
        }

        // if one of the items is not comparable, we have to use the standard
        // java equals() method.

        return fieldContents.equals(passedParam);


    }


    /**
     * Tests one value against one bound. isGreaterThan selects a lower-bound check (value must be
     * above the bound) or an upper-bound check (value must be below it); inclusive also accepts a
     * value equal to the bound. E.g. value 5 against bound 5 passes only when inclusive; value 6
     * against bound 5 passes as a lower bound and fails as an upper bound.
     */
    static boolean singleRangeCheck(Object fieldContents, Object passedParam, boolean isGreaterThan, boolean inclusive)
            throws Exception {


        logDumpValue("singleRangeCheck", "value", fieldContents);
        logDumpValue("singleRangeCheck", "operand", passedParam);

        log.debug("singleRangeCheck isGreaterThan:" + isGreaterThan + " inclusive" + inclusive);

        // a missing bound always passes
        if (passedParam == null) {
            return true;
        }

        // a null value only passes an inclusive upper-bound check
        if (fieldContents == null) {
            return (!isGreaterThan && inclusive) ? true : false;
        }

        int compareCode;

        // The numeric path applies when either side is a Number; the other side goes through the
        // same DataTools conversion, so a String operand is compared as a number, not as text, and
        // a failed conversion propagates.
        if (fieldContents instanceof Number || passedParam instanceof Number) {
            // Same precedence as isEqual: Double, then Float, then BigDecimal.
            if (fieldContents instanceof Double || passedParam instanceof Double) {
                compareCode = doubleCompare(fieldContents, passedParam);
            } else if (fieldContents instanceof Float || passedParam instanceof Float) {
                compareCode = floatCompare(fieldContents, passedParam);
            } else {
                BigDecimal valueBCD = (BigDecimal) DataTools.convertType(BigDecimal.class, fieldContents);
                BigDecimal operandBCD = (BigDecimal) DataTools.convertType(BigDecimal.class, passedParam);
                // BigDecimal.compareTo ignores scale, so 2.0 and 2.00 compare equal.
                compareCode = valueBCD.compareTo(operandBCD);
            }
        } else if (fieldContents instanceof String || passedParam instanceof String) {
            // Reached only when neither side is a Number. The toString forms are compared by
            // UTF-16 code unit, so "10" sorts before "9" and "Z" before "a".
            compareCode = fieldContents.toString().compareTo(passedParam.toString());

        } else if (fieldContents instanceof Comparable && fieldContents.getClass().isInstance(passedParam)) {
            // The same rule as in isEqual: the operand must be an instance of the field value's
            // class.
            compareCode = ((Comparable) fieldContents).compareTo(passedParam);
        } else {
            // Values that are neither numeric, String, nor mutually comparable fail every bound,
            // inclusive or not.
            return false;
        }

        // Equality passes only with inclusive, whichever direction is being checked.
        if (compareCode == 0 && inclusive) {
            return true;
        } else if (compareCode > 0 && isGreaterThan) {
            return true;
        } else if (compareCode < 0 && !isGreaterThan) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Converts both sides with DataTools.convertType and returns Double.compareTo's sign. NaN
     * sorts above all other values and equals itself; -0.0 sorts below 0.0. A conversion failure
     * propagates.
     */
    static int doubleCompare(Object one, Object two)
            throws Exception {

        Double oneValueD = (Double) DataTools.convertType(Double.class, one);
        Double twoValueD = (Double) DataTools.convertType(Double.class, two);
        return oneValueD.compareTo(twoValueD);
    }

    /**
     * Float counterpart of doubleCompare. The comparison runs at float precision, so distinct
     * integers above 2^24 can compare equal.
     */
    static int floatCompare(Object one, Object two)
            throws Exception {

        Float oneValueF = (Float) DataTools.convertType(Float.class, one);
        Float twoValueF = (Float) DataTools.convertType(Float.class, two);
        return oneValueF.compareTo(twoValueF);
    }

    /* passes the bounds to rangeCheck, converting them if necessary to the
        fieldvalue's datatype */
    public static boolean rangeCheckToConfiguredValues(Object fieldContents, String unserializedMin,
                                                       String unserializedMax, boolean inclusive)
            throws Exception {


        logDumpValue("rangeCheckToConfiguredValues", "lower", unserializedMin);
        logDumpValue("rangeCheckToConfiguredValues", "value", fieldContents);
        logDumpValue("rangeCheckToConfiguredValues", "upper", unserializedMax);

        log.debug("rangeCheckToConfiguredValues inclusive=" + inclusive);


        // A null bound stays null, and singleRangeCheck treats that side as open; GreaterThan and
        // LessThan rely on this by passing null for the bound they do not use.
        Object passedMin = unserializedMin;
        Object passedMax = unserializedMax;

        // With a null field value there is no class to convert to. The bounds reach
        // singleRangeCheck as raw Strings, where only whether they are null matters.
        if (fieldContents != null) {
            Class fieldTypeClass = fieldContents.getClass();

            // Each bound is converted on its own and falls back to Double on
            // NumberFormatException, as in isEqualToConfiguredValue, so the two bounds can end up
            // with different types.
            if (unserializedMin != null) {
                try {
                    passedMin = DataTools.convertType(fieldTypeClass, unserializedMin);
                } catch (NumberFormatException e) {
                   passedMin = DataTools.convertType(Double.class, unserializedMin);
                }
            }

            if (unserializedMax != null) {
                try {
                    passedMax = DataTools.convertType(fieldTypeClass, unserializedMax);
                } catch (NumberFormatException e) {
                  passedMax = DataTools.convertType(Double.class, unserializedMax);
                }
            }
        }

        logDumpValue("rangeCheckToConfiguredValues", "passedLower", passedMin);
        logDumpValue("rangeCheckToConfiguredValues", "passedUpper", passedMax);

        boolean returnCode = rangeCheck(fieldContents, passedMin, passedMax, inclusive);
        log.debug("rangeCheckToConfiguredValues returns " + returnCode);
        return returnCode;
    }

    /**
     * The value passes only when both checks pass; both checks always run, so both are logged. An
     * exclusive range 1..10 accepts 5 but rejects 1 and 10, while an inclusive one accepts all
     * three. With both bounds null, every value passes, null included.
     */
    public static boolean rangeCheck(Object fieldContents, Object lower, Object upper, boolean inclusive)
            throws Exception {

        boolean lowerCheck = singleRangeCheck(fieldContents, lower, true, inclusive);
        boolean upperCheck = singleRangeCheck(fieldContents, upper, false, inclusive);

        return lowerCheck && upperCheck;
    }

    /**
     * Maps each operator's getID() to the operator, in a new HashMap on every call.
     */
    public static Map getDefaultOperatorMap() {

        HashMap operatorMap = new HashMap();

        try {
            // getDeclaredFields also returns the Logger field and any non-public fields; the type
            // test below keeps only fields whose type is assignable to Operator.
            Field[] thisFields = DefaultOperators.class.getDeclaredFields();

            Class opClass = Operator.class;

            for (int i=0; i< thisFields.length; i++) {
                if (opClass.isAssignableFrom(thisFields[i].getType())){
                    // get(null) reads a static field's value, so every Operator field here must be
                    // static; a non-static one would throw and end the scan.
                    Operator operator =(Operator) thisFields[i].get(null);

                    // Keys come from getID(), not from field names. If two operators share an ID,
                    // the one read later wins, and getDeclaredFields guarantees no order.
                    operatorMap.put(operator.getID(), operator);
                }
            }

            return operatorMap;

        } catch (Exception e){
             // A failure is only logged, and the caller receives the operators collected so far,
             // possibly none, rather than an exception.
             Logger.global.warn("Exception " + e.toString() + " at DefaultOperators.getDefaultOperatorMap(): " + DataTools.getStackTrace(e));
        }

        return operatorMap;
    }

    /**
     * Writes one debug line of the form "label (class): prettyPrint" or "label (null)", tagged
     * with methodName.
     */
    static void logDumpValue(String methodName, String label, Object value) {

        // Returning early means DataTools.prettyPrint and the string building run only when debug
        // logging is enabled.
        if (!log.isDebugEnabled()) return;

        StringBuffer sb = new StringBuffer();

        sb.append(label + ' ');

        if (value == null) {
            sb.append("(null)");
        } else {

            sb.append("(" + value.getClass().toString() + "): " + DataTools.prettyPrint(value));
        }

        log.debug(sb.toString(), methodName);

    }


    // Class scoped variable for storing Log object
    static {
        // Static initializers run in textual order, so this assignment happens after every
        // operator field above has been created; nothing run during their creation may use log.
        log = new Logger(DefaultOperators.class.getName());
    }

}
