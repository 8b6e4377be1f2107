package com.belvenix.util;

import com.belvenix.base.Base;
import com.belvenix.base.Reflection;
import com.belvenix.base.ReflectionArgument;
import com.belvenix.datasource.DSField;
import com.belvenix.datasource.DataSource;
import com.belvenix.datasource.ValidationContext;
import com.belvenix.log.Logger;
import com.belvenix.rpc.ServerObject;
import com.belvenix.servlet.RequestContext;
import com.belvenix.velocity.Velocity;

import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Run a set of Validators on a list of records.
 */
public class Validator extends Base {

    private static Logger log = new Logger(Validator.class.getName());

    /**
     * Written during validation as well as at setup (processValidator caches lookups here), and
     * shared by every caller through this static field, hence the synchronized wrapper.
     */
    private static final Map validatorFunctions = Collections.synchronizedMap(new HashMap());

    /**
     * Types listed here always pass on the server.
     */
    private static final List clientOnlyValidators = DataTools.makeList("requiredIf");

    // validator type name -> built-in ValidatorFunc
    static final Map defaultValidators = new HashMap();

    static {
        // Filled once here and only read afterwards. Lookups use the exact, case-sensitive type
        // name.
        defaultValidators.put("required", new required());
        defaultValidators.put("isBoolean", new isBoolean());
        defaultValidators.put("isInteger", new isInteger());
        defaultValidators.put("isDate", new isDate());
        defaultValidators.put("isTime", new isTime());
        defaultValidators.put("integerRange", new integerRange());
        defaultValidators.put("regexp", new regexp());
        // "regex" is an alias for "regexp".
        defaultValidators.put("regex", new regexp());
        defaultValidators.put("lengthRange", new lengthRange());
        defaultValidators.put("matchesField", new matchesField());
        defaultValidators.put("isOneOf", new isOneOf());
        defaultValidators.put("contains", new contains());
        defaultValidators.put("doesntContain", new doesntContain());
        defaultValidators.put("substringCount", new substringCount());
        defaultValidators.put("mask", new mask());
        defaultValidators.put("floatLimit", new floatLimit());
        defaultValidators.put("floatPrecision", new floatPrecision());
        defaultValidators.put("floatRange", new floatRange());
        defaultValidators.put("isFloat", new isFloat());
        defaultValidators.put("isIdentifier", new isIdentifier());
        defaultValidators.put("isURL", new isURL());
        defaultValidators.put("isString", new isString());
        defaultValidators.put("inValueMap", new inValueMap());
        defaultValidators.put("isRegexp", new isRegexp());
        defaultValidators.put("integerOrAuto", new integerOrAuto());
        defaultValidators.put("isMeasure", new isMeasure());
        defaultValidators.put("serverCustom", new serverCustom());
        defaultValidators.put("isUnique", new isUnique());
        defaultValidators.put("hasRelatedRecord", new hasRelatedRecord());
        defaultValidators.put("isColor", new isColor());
    }

    /**
     * Add a Validator function to be used.
     * @param type - type identifier associated with this validator
     * @param method - java validator code in a Method object
     */
    public static void addValidator(String type, Method method) {
        // Replaces any Method already registered for the same type. Has no effect for built-in
        // type names, which processValidator checks first.
        validatorFunctions.put(type, method);
    }

   
    private Map validators;

    /**
     * Build a validator with a map of fields to a value of either a map or list of maps.
     * @param theValidators - a map of fields to validators.
     */
    public Validator(Map theValidators) {
        validators = theValidators;
    }

    /**
     * Run the specified validators on the records in the list.
     * @param records - list of records (maps) to run validators against
     * @return a list of error reports, one per failed record, or null if no record failed
     * @throws ValidatorException if a validator configuration error was found.
     */
    public List validateRecords(List records) throws ValidatorException {
        List results = new ArrayList();
        for (Iterator e = records.iterator(); e.hasNext();) {
            Map curRec = (Map)e.next();
            ErrorReport curErr = validateRecord(curRec);
            if (curErr != null) results.add(curErr);
        }
        // Returns null rather than an empty list when every record passed.
        return results.isEmpty() ? null : results;
    }

    /**
     * Run the specified validators on the record.
     * @param record - record (map) to run validators against
     * @return an error report, or null if the record was OK'd.
     * @throws ValidatorException if a validator configuration error was found.
     */
    public ErrorReport validateRecord(Map record) throws ValidatorException {
        ErrorReport errorReport = new ErrorReport();
        for (Iterator e = validators.keySet().iterator(); e.hasNext();) {
            String curFieldName = (String)e.next();
            Object rawFieldValidators = validators.get(curFieldName);
            // A field mapped to null has no validators and is skipped.
            if (rawFieldValidators == null) {
                continue;
            }
            // Accepts either a single validator (a map or a bare type name) or a list of them.
            List fieldValidators = DataTools.makeListIfSingle(rawFieldValidators);
            validateField(record, curFieldName, fieldValidators, null, errorReport); 
        }

        // Never returns an empty report.
        return errorReport.isEmpty() ? null : errorReport;
    }
    
    /**
     * Evaluate the given validators on the given field in the given record.  The returned errorMessages have the same values as they would if returned by the <code>Validator</code> instance.
     * 
     * @param record data record to inspect
     * @param fieldName the name of the field to validate
     * @param fieldValidators validators to apply to the field. The <code>errorMessage</code> property can be set on any validator, otherwise the default error message for that validator is used.
     * 
     * @return if no errors occur, null; otherwise, an ErrorReport object
     * @throws ValidatorException if a validator configuration error was found.
     */
    public static ErrorReport validateField(Map record, String fieldName, List fieldValidators) throws ValidatorException {
        return validateField(record, fieldName, fieldValidators, null);
    }

    /**
     * Evaluate the given validator on the given field in the given record.  The returned errorMessage has the same value as it would if returned by the <code>Validator</code> instance.
     * 
     * @param record data record to inspect
     * @param fieldName the name of the field to validate
     * @param fieldValidators validators to apply to the field. The <code>errorMessage</code> property can be set on any validator, otherwise the default error message for that validator is used.
     * @param context specifies dataSource context for extra named lookups to enable (or null if not used)
     * 
     * @return if no errors occur, null; otherwise, an ErrorReport object
     * @throws ValidatorException if a validator configuration error was found.
     */
    public static ErrorReport validateField(Map record, String fieldName, List fieldValidators, ValidationContext context) throws ValidatorException {
        return validateField(record, fieldName, fieldValidators, context, null);
    }
    
    /**
     * Evaluate the given validator on the given field in the given record.
     * 
     * @param record data record to inspect
     * @param fieldName the name of the field to validate
     * @param fieldValidators validators to apply to the field. The <code>errorMessage</code> property can be set on any validator, otherwise the default error message for that validator is used.
     * @param context specifies dataSource context for extra named lookups to enable (or null if not used)
     * @param errorReport An ErrorReport.  
     * 
     * @return the passed-in 'errorReport' if one was given; otherwise a new ErrorReport if any validation failed, or null.
     * @throws ValidatorException if a validator configuration error was found.
     */
    public static ErrorReport validateField(Map record, String fieldName, List fieldValidators, ValidationContext context, ErrorReport errorReport) throws ValidatorException {
    	// The value is read from the record here. The next overload lets callers check a different
    	// value against the same record.
    	Object fieldValue = record.get(fieldName);
    	return validateField(record, fieldName, fieldValidators, context, errorReport, fieldValue);
    }
    
    /**
     * Evaluate the given validator on the given field in the given record.
     * 
     * @param record data record to inspect
     * @param fieldName the name of the field to validate
     * @param fieldValidators validators to apply to the field. The <code>errorMessage</code> property can be set on any validator, otherwise the default error message for that validator is used.
     * @param context specifies dataSource context for extra named lookups to enable (or null if not used)
     * @param errorReport An ErrorReport.  
     * @param fieldValue identifies the initial value of the field
     * 
     * @return the passed-in 'errorReport' if one was given; otherwise a new ErrorReport if any validation failed, or null.
     * @throws ValidatorException if a validator configuration error was found.
     */
    public static ErrorReport validateField(Map record, String fieldName, List fieldValidators, ValidationContext context, ErrorReport errorReport, Object fieldValue) throws ValidatorException {

        // Lets callers pass null; the template-context and resulting-value calls below need a
        // non-null context.
        if (context == null) {
        	context = new ValidationContext();
        }

        DataSource dataSource = context.getCurrentDataSource();

        // Cleared once per field, so a converted value left by another field is not read as this
        // one's, while a conversion by one validator (isInteger before integerRange) survives the
        // later ones.
        context.clearResultingValue();
        for (Iterator f = fieldValidators.iterator(); f.hasNext(); ) {
            Object rawFieldValidator = f.next();
            Map validatorParams = null;
            boolean stopIfFalse = false;
            String validatorType;
            if (rawFieldValidator instanceof String) {
                validatorType = (String)rawFieldValidator;
                // a bare type name carries no parameters
                validatorParams = new HashMap(); 
            } else {
                validatorParams = (Map)rawFieldValidator;
                validatorType = (String)validatorParams.get("type");
                stopIfFalse = DataTools.getBoolean(validatorParams, "stopIfFalse");
            }
            Object applyWhen = validatorParams.get("applyWhen");
            if (applyWhen != null) {
                // A non-map applyWhen disables the validator rather than failing the field.
                if (!(applyWhen instanceof Map)) {
                    log.warn(
                        new StringBuffer("on field: '").
                            append(fieldName).
                            append("' for validator type '").
                            append(validatorType).
                            append("', bad 'applyWhen' ignored: ").
                            append(DataTools.prettyPrint(applyWhen)).
                        toString()
                    );
                    continue;
                }
                Map applyWhenCriteria = (Map)applyWhen;
                if (log.isDebugEnabled()) {
                    log.debug(
						new StringBuffer("on field: '").
							append(fieldName).
							append("' for validator type '").
							append(validatorType).
							append("', 'applyWhen' is:\n").
							append(DataTools.prettyPrint(applyWhenCriteria)).
							append("\nrecord is:\n").
							append(DataTools.prettyPrint(record)).
						toString()
					);
                }
                // Starting at false means a criteria evaluation that throws skips the validator
                // instead of applying it.
                boolean matches = false;  // be cautious
                try {
                    matches = context.getCurrentDataSource().matchesCriteria(record, applyWhenCriteria);
                } catch (Exception e) {
                    log.warn(
						new StringBuffer("on field: '").
							append(fieldName).
							append("' for validate type '").
							append(validatorType).
							append("' evaluation of 'applyWhen' threw exception, ignoring validator.\n").
							append(DataTools.getStackTrace(e)).
						toString()
					);
                    continue;
                }

                if (log.isInfoEnabled()) {
                    log.info(
						new StringBuffer("on field: '").
							append(fieldName).
							append("' conditional validator of type '").
							append(validatorType).
							append("' is: ").
							append(matches ? "active" : "inactive").
                        toString()
					);
                }

                if (!matches) {
                    continue;
                }
            }

            // put the validator and record into "context" for use in templating server conditions
            if (context != null) {
                // The copy is taken before the validator runs, so changes a validator makes to its
                // own params (for example inValueMap's "list") do not reach the template context.
                context.addToTemplateContext("validator", new HashMap(validatorParams));
                context.addToTemplateContext("record", record);
                context.addToTemplateContext("value", fieldValue);
                context.addToTemplateContext("dataSource", dataSource);
            }

            ErrorMessage curErrMsg = processValidator(validatorType, fieldValue, fieldName, record, validatorParams, context);
            if (curErrMsg != null) {
                // The report is created only on the first failure, so when none is passed in, a
                // field that passes yields null.
                if (errorReport == null) errorReport = new ErrorReport();
                errorReport.addError(fieldName, curErrMsg);
                // stopIfFalse can only come from the map form. It stops the remaining validators
                // of this field only; other fields still run.
                if (stopIfFalse) {
                    break;
                }
            }
        }
        return errorReport;
    }

    private static final ErrorMessage processValidator(String vType, Object fieldValue, String fieldName, Map record, Map validatorParams, ValidationContext context) throws ValidatorException {
    	// clientOnly is checked before the type, so a custom validator with no type can still be
    	// skipped. Comparing toString() accepts Boolean.TRUE and "true", but not "TRUE".
    	if (validatorParams != null){
    		Object clientOnly = validatorParams.get("clientOnly");
    		if (clientOnly != null && clientOnly.toString().equals("true")) {
    			return null;
    		}
    	}
        if (vType == null) {
            // A missing type is reported as a field error, not thrown as a configuration
            // exception.
            return new ErrorMessage("Validator missing type property: " + validatorParams + "\nIf this is a custom validator, set the clientOnly property to true.");
        }
        // Listed types run only on the client and always pass here.
        if (clientOnlyValidators.contains(vType)) {
            return null;
        }
        //  call function
        ValidatorFunc vfunc = getBuiltinValidator(vType);
        if (vfunc != null) {
            return vfunc.validate(validatorParams, fieldValue, fieldName, record, context);
        }
        // Built-ins are consulted first, so a Method registered under a built-in type name is
        // never used.
        Method valFunc = (Method)validatorFunctions.get(vType);
        if (valFunc == null) {
            // try to look up the method named by serverValidationFunction
            String valFuncName = (String)validatorParams.get("serverValidationFunction");
            if (valFuncName != null) {
                try {
                    valFunc = Reflection.findMethod(valFuncName);
                    // Cached under the validator type, so later validators of the same type reuse
                    // this Method regardless of their own serverValidationFunction.
                    addValidator(vType, valFunc);//for caching purposes
                } catch (Throwable e) {
                    log.error("No implementer for validator: "+vType, e);
                    return new ErrorMessage(
                        new StringBuffer("No implementer found for validator named '").
                            append(vType).
                            append("'\nIf you want a validator to be client-side only, set its clientOnly property to true.").
                            toString()
                    );
                }
            } else {
                return new ErrorMessage(
                    new StringBuffer("No built-in validator named '").
                        append(vType).
                        append("' was found. Set the clientOnly property to true if this is a custom validator.").
                        toString()
                );
            }
        }
        ErrorMessage curErrMsg = null;
        try {
            Object args[] = new Object[] {validatorParams, fieldValue, record};
            // The Method is invoked with a null instance, so it must be static. It receives
            // (params, value, record) and must return an ErrorMessage or null.
            curErrMsg = (ErrorMessage)valFunc.invoke(null, args);
        } catch (Throwable e) {
            Throwable t = e;
            if (t instanceof InvocationTargetException) {
                t = Reflection.getRealTargetException(t);
            }
            curErrMsg = new ErrorMessage(DataTools.getStackTrace(t));
        }

        return curErrMsg;
    }

    /**
     * Returns null for any type not in the built-in table.
     */
    static ValidatorFunc getBuiltinValidator(String vType) {
        return (ValidatorFunc)defaultValidators.get(vType);
    }

    /**
     * An absent key and an unparsable value both give null, so "1.5" or "ten" count as not set.
     */
    private static final Long getParamAsLong(Map params, Object key) {
        Long param = null;
        if (!params.containsKey(key)) return null;
        try {
            param = new Long(params.get(key).toString());
        } catch (NumberFormatException nfe) {
            param = null;
        }
        return param;
    }

    /**
     * An absent key and an unparsable value both give null, so either counts as not set.
     */
    private static final Double getParamAsDouble(Map params, Object key) {
        Double value = null;
        if (!params.containsKey(key)) return null;
        try {
            value = new Double(params.get(key).toString());
        } catch (NumberFormatException e) {
            value = null;
        }
        return value;
    }

    /**
     * Generic fallback used where a validator has no specific default message.
     */
    private static final String getErrorString(Map params) {
        String errorMessage = (String) params.get("errorMessage");
        if (errorMessage == null) {
            errorMessage = "Validation failed";
        }
        return errorMessage;
    }

    private static final String getErrorString(Map params, String defaultMessage) {
        String errorMessage = (String) params.get("errorMessage");
        if (errorMessage == null) {
            errorMessage = defaultMessage;
        }
        return errorMessage;
    }

    /**
     * Implementations return null on success and an ErrorMessage on failure. ValidatorException is
     * reserved for a misconfigured validator.
     */
    static interface ValidatorFunc {
        public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException;
    }

/*\
	%%method required
	Validation function that is met if the <code>value</code> is non-null and non-empty.

	%%includeFile lib/validator.method.js
\*/
    static class required implements ValidatorFunc {
        public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
            // Only null and the empty string fail; whitespace-only strings pass.
            if (value == null || value.equals("")) {
                return new ErrorMessage(getErrorString(validatorParams, "Field is required"));
            } else {
                return null;
            }
        }
    }
	/*\
		%%method isBoolean
		Validation function that is met if the <code>value</code> can be interpreted as a boolean (true/false) value.<br>
		<p>
		Numbers convert to true when non-zero; strings convert to true when equal to "true", ignoring case.
		<p>
		If a validator of type "isBoolean" passes, resultingValue is set to the converted value: either true or false.
		
		

		%%includeFile lib/validator.method.js
	\*/	
    static class isBoolean implements ValidatorFunc {
        public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
            boolean convertedValue;
            // Null and empty values pass; Booleans pass without setting a resulting value.
            if (value == null || value.equals("")) return null;

            if (value instanceof Boolean) return null;
            if (value instanceof Number) {
                // Any non-zero number, including 0.5, converts to true.
                convertedValue = ((Number)value).doubleValue() != 0;
            }
            else if (value instanceof String) {
                // Never fails for strings: anything but "true" in any case converts to false, so
                // "yes" gives false.
                convertedValue  = Boolean.valueOf(
                    ((String)value).
                        toString()
                    ).booleanValue();
            }
            else return new ErrorMessage(getErrorString(validatorParams, "Must be a true/false value"));
            context.setResultingValue(new Boolean(convertedValue));
            return null;
        }
    }

/*\
	%%method isInteger
	Validation function that is met if the <code>value</code> parses as a whole number.<br>		
	%%includeFile lib/validator.method.js
\*/
    static class isInteger implements ValidatorFunc {
        public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
            long longValue;
            if (value == null || value.equals("")) return null;
            // Integers pass as they are. Other values, including Longs, are parsed from their
            // string form, and the parsed Long becomes the resulting value. "1.0" and values
            // outside the long range fail.
            if (value instanceof Integer) return null;
            try {
                longValue = Long.parseLong(value.toString());
            } catch (NumberFormatException e) {
               return new ErrorMessage(getErrorString(validatorParams, "Must be a whole number."));
            }
            context.setResultingValue(new Long(longValue));
            return null;
        }
    }

/**
 *   %%method isDate%%
 *
 *
 *%%includeFile lib/validator.method.js
 * Validation function that is met if the <code>value</code> can be parsed as a date.<br>
 * <p>
 * The date can be in one of these formats:<br>
 * <ul>
 * <li> yyyy-mm-dd
 * <li> yyyy-mm-dd hh:mm:ss
 * <li> yyyy-mm-ddThh:mm:ss
 * </ul>
 * <p>
 * Date-time values are interpreted as GMT.  On success the parsed Date becomes the resulting value.
 */
    static class isDate implements ValidatorFunc {
        public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
            // A Date passes untouched and sets no resulting value. An empty string instead sets
            // the resulting value to null explicitly.
            if (value == null || (value instanceof Date)) return null;
            if (value.equals("")) {
                context.setResultingValue(null);
                return null;
            }
            Date dateValue;
            // Values that are neither null nor a Date are expected to be Strings at this point.
            String ostr = ((String)value).toString();
            SimpleDateFormat dateFormat;
            // Exactly 19 characters is the length of both "yyyy-mm-dd hh:mm:ss" and the 'T' form.
            // Position 10 holds the separator that picks the pattern.
            if (ostr.length() == 19) {
                if (ostr.charAt(10) == 'T') {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z");
                } else {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
                }
                // " -0000" is necessary for correct time interpretation
                ostr = new StringBuffer(ostr).append(" -0000").toString();
            } else {
                // Any other length is read as a bare date in the JVM default time zone, because no
                // zone is appended. DateFormat.parse(String) need not consume the whole text, so
                // characters after a valid date are not rejected here.
                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            }
            try {
                dateValue = dateFormat.parse(ostr);
            } catch (ParseException pse) {
                return new ErrorMessage(getErrorString(validatorParams, "Must be a date."));
            }
            context.setResultingValue(dateValue);
            return null;
        }
    }
    
    /**
     *   %%method isTime%%
     *
     *%%includeFile lib/validator.method.js
     * Validation function that is met if the <code>value</code> can be parsed as a time.<br>
     * <p>
     * The time should be specified in the format "hh:mm:ss" and is interpreted as GMT.
     */
        static class isTime implements ValidatorFunc {
            public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
                Date dateValue;
                if (value == null || (value instanceof Date)) return null;
                if (value.equals("")) {
                    context.setResultingValue(null);
                    return null;
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss Z");
                try {
                    // The appended " -0000" zone makes the time read as GMT. Because no date
                    // fields are parsed, the Date falls on the epoch day.
                    dateValue = dateFormat.parse(value.toString() + " -0000");
                } catch (ParseException pse) {
                    return new ErrorMessage(getErrorString(validatorParams, "Must be a time."));
                }
                context.setResultingValue(dateValue);
                return null;
            }
        }
    
/*
 *   %%method integerRange%%
 *
 *
 *%%includeFile lib/validator.method.js
Validation function that is met if the value is a whole number within the range of <code>min</code> and <code>max</code> as specified in the validator object.
**/
    static class integerRange implements ValidatorFunc {
        public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
            long num;
            if (value == null || value.equals("")) return null;
            try {
                num = Long.parseLong(value.toString());
            } catch (NumberFormatException e) {
               return new ErrorMessage(getErrorString(validatorParams, "Must be a whole number"));
            }
            Long min = getParamAsLong(validatorParams, "min");
            Long max = getParamAsLong(validatorParams, "max");
            // Both bounds absent or unparsable is a configuration error, so this throws instead of
            // failing the field.
            if (min == null && max == null) throw new ValidatorException("integerRange validator called without valid min or max");
            // Max is checked first, and the failing bound travels on the ErrorMessage. Both bounds
            // are inclusive: with min 1 and max 10, both 1 and 10 pass.
            if (max != null && num > max) return new ErrorMessage(getErrorString(validatorParams, "Must be less than "+max), max);
            if (min != null && num < min) return new ErrorMessage(getErrorString(validatorParams, "Must be greater than "+min), min);
            return null;
        }
    }
/**
 *   %%method regexp
 *
 *
 *%%includeFile lib/validator.method.js
 * Validation function that is met if the <code>value</code> conforms to the Perl5 regular expression specified in the validator object.<br>
 *<p>
 * an example of a validator would be:
 *<p>
 * {"type":'regexp', "expression":'^\d\d\d$'}
 *<p>
 */
 static class regexp implements ValidatorFunc {
     public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
         if (value == null || value.equals("")) return null;
         String expression = (String)validatorParams.get("expression");
         if (expression == null) throw new ValidatorException("regexp validator called without expression");
         Perl5Util util = new Perl5Util();
         // Perl5Util.match expects the pattern wrapped in slashes. It succeeds if the pattern is
         // found anywhere in the value, so ^ and $ are needed to match the whole value.
         expression = new StringBuffer("/").append(expression).append('/').toString();
         if (!util.match(expression, value.toString())) return new ErrorMessage(getErrorString(validatorParams));
         return null;
     }
 }
 
 /**
  *   %%method lengthRange
  *
  *%%includeFile lib/validator.method.js
  * Validation function that is met if the <code>value.length()</code> falls within the range specified by <code>min</code> and <code>max</code>.
  */
     static class lengthRange implements ValidatorFunc {
         public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
             if (value == null || value.equals("")) return null;
             Long min = getParamAsLong(validatorParams, "min");
             Long max = getParamAsLong(validatorParams, "max");
             // Both bounds absent or unparsable is a configuration error, so this throws instead
             // of failing the field.
             if (min == null && max == null) throw new ValidatorException("lengthRange validator called without valid min or max");
             String test = value.toString();
             // Counts chars of the string form; both bounds are inclusive.
             if ((max != null && test.length() > max) ||
                 (min != null && test.length() < min)) {
                 return new ErrorMessage(getErrorString(validatorParams,
						 new StringBuffer("Must be between ").
						 	append(min).
						 	append('-').
						 	append(max).
						 	append(" characters long").
						 toString()
					 ));
             }
             return null;
         }
     }
 
     /**
     *   %%method matchesField
     *
     *%%includeFile lib/validator.method.js
     * Validation function that is met if the <code>value</code> has the same value as field <code>otherField</code>
     */
    static class matchesField implements ValidatorFunc {
        public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
            Object otherField = validatorParams.get("otherField");
            if (otherField == null) throw new ValidatorException("matchesField validator called without valid otherField");
            Object otherFieldValue = record.get(otherField);
            // Unlike most validators, this one also runs on null and empty values: null matches
            // only a null other field. equals is type-sensitive, so "5" and a Long 5 do not match.
            if (value == null ? otherFieldValue == null : value.equals(otherFieldValue)) {
                return null;
            }
            return new ErrorMessage(getErrorString(validatorParams,
				new StringBuffer("Does not match value in field '").
					append(otherField).
					append('\'').
				toString()
			));
        }
    }

	/**
	*   %%method isOneOf
	*
	*%%includeFile lib/validator.method.js
	* Validation function that is met if the <code>value</code> can be found within the list specified in <code>list</code>.
	*/
   static class isOneOf implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           Collection list = (Collection)validatorParams.get("list");
           if (list == null) throw new ValidatorException(
		   		new StringBuffer("isOneOf validator called without valid list for field: ").
		   			append(fieldName).
		   		toString()
		   	);
           for (Iterator i = list.iterator(); i.hasNext(); ) {
               // Compares string forms, so a Long 5 matches a list entry "5". The list must be a
               // Collection.
               String nextValue = i.next().toString();
               if (value.toString().equals(nextValue)) return null;
           }
           return new ErrorMessage(getErrorString(validatorParams,
				new StringBuffer("Must be one of ").
					append(list.toString()).
					append('.').
				toString()
			));
       }
   }
 
   /**
   *   %%method contains
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if <code>value.indexOf(substring) > -1</code>
   */
   static class contains implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           String substring = (String)validatorParams.get("substring");
           if (substring == null) throw new ValidatorException("contains validator called without valid substring");
           // The search is case-sensitive.
           if (value.toString().indexOf(substring) == -1) {
               return new ErrorMessage(getErrorString(validatorParams,
					new StringBuffer("Must contain '").
						append(substring).
						append('\'').
					toString()
				));
           }
           return null;
       }
   }
 
   /**
   *   %%method doesntContain
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if <code>value.indexOf(substring) <= -1</code>
   */
   static class doesntContain implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           String substring = (String)validatorParams.get("substring");
           if (substring == null) throw new ValidatorException("doesntContain validator called without valid substring");
           if (value.toString().indexOf(substring) > -1) {
               return new ErrorMessage(getErrorString(validatorParams,
					new StringBuffer("Must not contain '").
						append(substring).
						append('\'').
					toString()
				));
           }
           return null;
       }
   }
 
   /**
   *   %%method substringCount
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if the number of occurrences of <code>substring</code> compares to <code>count</code>
   * according to <code>operator</code> (default "==").
   */
       static class substringCount implements ValidatorFunc {
           public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
               if (value == null || value.equals("")) return null;
               String substring = (String)validatorParams.get("substring");
               String val = value.toString();
               if (substring == null) throw new ValidatorException("substringCount validator called without valid substring");
               long matchCount = 0;
               // Each search starts one character after the previous match began, so overlapping
               // matches count: "aa" occurs twice in "aaa". An empty substring matches at every
               // index, so the count equals val.length().
               for (int i = 0; i < val.length(); i++) {
                   i = val.indexOf(substring, i);
                   if (i > -1) {
                       matchCount++;
                   } else {
                       break;
                   }
               }
               
               String operator = (String)validatorParams.get("operator");
               Long countObj = getParamAsLong(validatorParams, "count");
               if (operator == null) operator = "==";
               // A missing or unparsable count is treated as 0, so with the default "==" the
               // substring must not occur at all.
               long count = countObj == null ? 0 : countObj.longValue();
               if (operator.equals("==")) { 
                   if (matchCount == count) return null; 
               }
               else if (operator.equals("!=")) { 
                   if (matchCount != count) return null; 
               }
               else if (operator.equals(">")) { 
                   if (matchCount > count) return null; 
               }
               else if (operator.equals("<")) { 
                   if (matchCount < count) return null; 
               }
               else if (operator.equals(">=")) { 
                   if (matchCount >= count) return null; 
               }
               else if (operator.equals("<=")) { 
                   if (matchCount <= count) return null; 
               }
               else {
                   throw new ValidatorException(
						new StringBuffer("in substringCount validator, operator was ").
							append(operator).
							append(", must be one of ==, !=, >, <, >= or <=").
						toString()
					);
               }
			   
               return new ErrorMessage(getErrorString(validatorParams,
					new StringBuffer("Must contain ").
						append(operator).
						append(' ').
						append(count).
						append(" instances of '").
						append(substring).
						append('\'').
					toString()
				));
           }
       }
 
   /**
   *   %%method mask
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if the <code>value</code> is consistent with the Perl5 regular expression specified in <code>mask</code>.<br>
   *<p>
   * an example of a validator for a 7 digit phone number
   *<p>
   * var validator = {"mask":'\d\d\d-\d\d\d\d'}
   *<p>
   */
   static class mask implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           String maskExpression = (String)validatorParams.get("mask");
           if (maskExpression == null) throw new ValidatorException("mask validator called without valid mask");
           Perl5Util util = new Perl5Util();
           // Same search semantics as regexp: without anchors the mask \d\d\d-\d\d\d\d also
           // accepts "x123-4567y".
           maskExpression = new StringBuffer("/").append(maskExpression).append('/').toString();
           if (!util.match(maskExpression, value.toString())) return new ErrorMessage(getErrorString(validatorParams));
           return null;
       }
   }
 
   /**
   *   %%method floatLimit
   *
   *%%includeFile lib/validator.method.js
   * Combines the floatRange and floatPrecision validators into one for convenience.
   */
   static class floatLimit implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           double num;
           try {
               // Double.valueOf also accepts exponent forms such as "1e3", read as 1000.0.
               num = Double.valueOf(value.toString()).doubleValue();
           } catch (NumberFormatException e) {
               return new ErrorMessage(getErrorString(validatorParams, "Must be a valid decimal."));
           }
           Double min = getParamAsDouble(validatorParams, "min");
           Double max = getParamAsDouble(validatorParams, "max");
           // Range is checked before precision, and max before min, so only the first failure is
           // reported. These range messages default to the generic "Validation failed".
           if (max != null && num > max.doubleValue()) return new ErrorMessage(getErrorString(validatorParams), max);
           if (min != null && num < min.doubleValue()) return new ErrorMessage(getErrorString(validatorParams), min);
   
           Double precision = getParamAsDouble(validatorParams, "precision");
           if (precision != null) {
               // Rounds num to precision decimal places and compares exactly. With precision 2,
               // 1.234 gives round(123.4) = 123, which is 1.23; that differs, so it fails, and
               // 1.23 rides along on the ErrorMessage.
               double procNum = Math.pow(10, precision.doubleValue());   // pow(10,2)=100
               double currectedValue = new Long(Math.round(num * procNum)).doubleValue() / procNum;
               if (currectedValue != num) {
                   String message = new StringBuffer("No more than ").
                							append(precision.intValue()).
                							append(" digits after the decimal point.").
                						toString();
                   return new ErrorMessage(getErrorString(validatorParams, message), new Double(currectedValue));
               }
           }
           return null;
       }
   }
 
   /**
    * Validation function that is met if the value has no more than precision digits after the
    * decimal point. Without a precision param, any decimal passes.
    */
   static class floatPrecision implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           double num;
           try {
               num = Double.valueOf(value.toString()).doubleValue();
           } catch (NumberFormatException e) {
               return new ErrorMessage(getErrorString(validatorParams, "Must be a valid decimal."));
           }
           Double precision = getParamAsDouble(validatorParams, "precision");
           if (precision != null) {
               // Same rounding test as floatLimit: with precision 2, 1.5 gives 150 / 100 = 1.5 and
               // passes, while 1.234 becomes 1.23 and fails.
               double procNum = Math.pow(10, precision.doubleValue());   // pow(10,2)=100
               double currectedValue = new Long(Math.round(num * procNum)).doubleValue() / procNum;
               if (currectedValue != num) {
                   String message = new StringBuffer("No more than ").
							append(precision.intValue()).
							append(" digits after the decimal point.").
						toString();
                   return new ErrorMessage(getErrorString(validatorParams, message), new Double(currectedValue));
               }
           }
           return null;
       }
   }
 
   /**
   *   %%method floatRange
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if the value lies within the range of min and max as specified in the validator object.
   */
   static class floatRange implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           double num;
           try {
               num = Double.valueOf(value.toString()).doubleValue();
           } catch (NumberFormatException e) {
               return new ErrorMessage(getErrorString(validatorParams, "Must be a valid decimal."));
           }
           Double min = getParamAsDouble(validatorParams, "min");
           Double max = getParamAsDouble(validatorParams, "max");
           // Both bounds are inclusive, and max is checked first. The failing bound is returned,
           // with the generic default message.
           if (max != null && num > max.doubleValue()) return new ErrorMessage(getErrorString(validatorParams), max);
           if (min != null && num < min.doubleValue()) return new ErrorMessage(getErrorString(validatorParams), min);
           return null;
       }
   }
 
   /**
   *   %%method isFloat
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if the value can be converted to a floating point number.<br>
   * <p>
   * On success the converted Double becomes the resulting value.
   */
   static class isFloat implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           try {
               double num = DataTools.asDouble(value);
               // On success the Double becomes the resulting value.
               context.setResultingValue(new Double(num));
           } catch (NumberFormatException nfe) {
               return new ErrorMessage(getErrorString(validatorParams, "Must be a valid decimal."));
           }
           return null;
       }
   }
   /**
   *   %%method isIdentifier
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if the <code>value</code> is a valid identifier
   */
   static class isIdentifier implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           if (DataTools.isIdentifier((String)value)) return null;
           return new ErrorMessage(getErrorString(validatorParams, "Not a valid identifier"));
       }
   }
 
   /**
   *   %%method isURL
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if the <code>value</code> can be parsed as a <code>java.net.URL</code>.
   */
   static class isURL implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           try {
               // java.net.URL needs a protocol the JVM has a handler for, so a bare host name
               // without a scheme fails. The exception text is the default error.
               new URL(value.toString());
           } catch (MalformedURLException e) {
               return new ErrorMessage(getErrorString(validatorParams, e.getMessage()));
           }
           return null;
       }
   }
   /*
   *   %%method isString%%
   *
   *%%includeFile lib/validator.method.js
   * Always passes this validator, but converts value to a String representation
   */
 static class isString implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           // This never fails; it only records the string form as the resulting value.
           context.setResultingValue(value.toString());
           return null;
       }
   }
 
 
   /**
   *   %%method inValueMap
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if the value can be found within the value map as specified in the validator object.
   */
   static class inValueMap implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           Object valueMap = validatorParams.get("valueMap");
           if (valueMap == null) throw new ValidatorException("inValueMap validator called without a valueMap");
           if (valueMap instanceof Collection) {
               // Writes "list" into the caller's params map so that isOneOf can read it. The entry
               // stays in that map after the call.
               validatorParams.put("list", new ArrayList((Collection)valueMap));
           } else if (valueMap instanceof Map) {
               validatorParams.put("list", DataTools.enumToList(((Map)valueMap).keySet().iterator()));
           } else {
               throw new ValidatorException("The value map must be either a collection or a map");
           }
           ValidatorFunc isOneOfValidator = getBuiltinValidator("isOneOf");
           return isOneOfValidator.validate(validatorParams, value, fieldName, record, context);
       }
   }
 
/**
*   %%method isRegexp%%
*
*%%includeFile lib/validator.method.js
* Validation function that is met if <code>value</code> can be successfully compiled as a Perl5 regular expression  
*/
   static class isRegexp implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           try {
               Perl5Compiler compiler = new Perl5Compiler();
               // Perl5Compiler takes the bare pattern, without the slashes that the match-based
               // validators add.
               compiler.compile(value.toString());
           } catch (MalformedPatternException e) {
               return new ErrorMessage(getErrorString(validatorParams, e.getMessage()));
           }
           return null;
       }
   }
 
   /**
   *   %%method integerOrAuto
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if the <code>value</code> is a whole number, or the literal string "auto"
   */
   static class integerOrAuto implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("")) return null;
           // "auto" passes in any case, so "AUTO" passes too.
           if ("auto".equalsIgnoreCase(value.toString())) return null;
           // The default message goes into the shared params map before delegating, because
           // isInteger reads errorMessage from there. Once set, it stays for later runs that use
           // the same map.
           if (validatorParams.get("errorMessage") == null) validatorParams.put("errorMessage", "Must be a whole number or \"auto\"");
           return getBuiltinValidator("isInteger").validate(validatorParams, value, fieldName, record, context);
       }
   }
 
   /**
   *   %%method isMeasure
   *
   *%%includeFile lib/validator.method.js
   * Validation function that is met if the <code>value</code> is:
   *<p>
   *<ul>
   *<li>a whole number
   *<li>a whole number with a '%' suffix
   *<li>an "*" character
   *<li>the literal string "auto"
   *</ul>
   */
   static class isMeasure implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
           if (value == null || value.equals("") || value.equals("*")) return null;
           String test = value.toString();
           // Sets the message once for both the percentage branch and the integerOrAuto
           // fallthrough. integerOrAuto then finds errorMessage present and leaves it alone.
           if (validatorParams.get("errorMessage") == null) validatorParams.put("errorMessage", "Must be a whole number, percentage, \"*\" or \"auto\"");
           if (test.endsWith("%")) {
               try {
                   // Only the text before '%' must be a whole number. Long.parseLong accepts a
                   // sign, so "-5%" passes, while "5.5%" fails.
                   Long.parseLong(test.substring(0, test.length()-1));
               } catch (NumberFormatException e) {
                   return new ErrorMessage(getErrorString(validatorParams, "Not a valid percentage"));
               }
               return null;
           }
           // Remaining values pass if they are "auto" in any case, or if they parse as a long via
           // isInteger.
           return getBuiltinValidator("integerOrAuto").validate(validatorParams, value, fieldName, record, context);
       }
   }
 
   /**
    * Validation function that is met if the arbitrary business rule specified in the "serverCondition" string attribute of the validator is met,
    * or if the "condition" method of the declared "serverObject" returns true.
    * <br><br>
    * The server condition is specified as a Velocity-evaluated expression.
    */
    static class serverCustom implements ValidatorFunc {
        
		public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {

			Object result;
            // serverCondition wins when both it and serverObject are declared.
            if (((String)validatorParams.get("serverCondition")) != null) {
                result = evaluateVelocityExpression(validatorParams, value, fieldName, record, context);
            } else {
                // Check for serverCondition *or* serverObject declaration!    
                // Otherwise, throw exception
                Map serverObject = (Map)validatorParams.get("serverObject");
                if (serverObject != null) {
                    result = callServerObject(validatorParams, value, fieldName, record, context);
                } else {
                    throw new ValidatorException("'serverCustom' validator has neither serverCondition nor serverObject declaration");    
                }
            }
		
			Boolean rtnValue = null;
			// Only Boolean true, or a string that trims and lowercases to "true", passes.
			if (result instanceof Boolean) {
				rtnValue = (Boolean)result;
			} else if (result != null) {
				// try to honor values like "true", "false", "TRUE", "FALSE"
				if (result.toString().toLowerCase().trim().equals("true")) {
					rtnValue = new Boolean(true);
					}
				if (result.toString().toLowerCase().trim().equals("false")) {
					rtnValue = new Boolean(false);
					}
				}
			// Anything else ends here and fails with the validator's own message. That includes a
			// template error returned as an ErrorMessage, whose text is not shown to the user.
			if (rtnValue == null) {
				log.warn("Field " + fieldName + 
					" - 'serverCustom' validation returned null instead of boolean value.  " + 
					"Assuming false (validation not passed)");
			}
		  	if ( Boolean.TRUE.equals( rtnValue ) ) {
		  		return null;
		  	} else {
			  	// fail using either the errorMessage out of the validator, or the default one.
			  	return new ErrorMessage(getErrorString(validatorParams, "Failed custom validation")); 
		  	} 
		}
	
		public Object callServerObject(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
			
			Map condition = (Map)validatorParams.get("serverObject");
			RequestContext reqCtx = context.getRequestContext();			
			DataSource ds = context.getCurrentDataSource();
			
			String id = new StringBuffer("'serverCustom' validator for field ").
			  append(fieldName).
			  append(" on DataSource ").
			  append(ds.getID()). 
			  toString();

			ServerObject so = null;
            
	        try {
	            // A bad declaration becomes a ValidatorException carrying the declaration and the
	            // stack trace.
	            so = new ServerObject(condition,reqCtx,id);
			} catch (Exception e) {
	            throw new ValidatorException( new StringBuffer("Bad serverObject declaration:\n").
	            	append(DataTools.prettyPrint(condition)).
	            	append("\n..led to exception:\n").
					append(DataTools.getStackTrace(e)).
	            toString()
				);
	        }
            
            // Formal args + optional arguments available to callers
            ReflectionArgument reqArgs[] = new ReflectionArgument[] { 
                new ReflectionArgument(Object.class, value, false, false),
                new ReflectionArgument(Map.class, validatorParams, false, false),
				new ReflectionArgument(String.class, fieldName, false, false),
                new ReflectionArgument(Map.class, record, false, false)
            };

            // Offered to the condition method in addition to the four values above.
            // getSession(true) creates an HTTP session if the request has none.
            ReflectionArgument optArgs[] = new ReflectionArgument[] {
                new ReflectionArgument(DataSource.class, ds, false, false),
                new ReflectionArgument(RequestContext.class, reqCtx, false, false),
                new ReflectionArgument(HttpServletRequest.class, reqCtx == null ? null : reqCtx.request, false, false),
                new ReflectionArgument(HttpServletResponse.class, reqCtx == null ? null : reqCtx.response, false, false),
				new ReflectionArgument(ServletContext.class, reqCtx == null ? null : reqCtx.servletContext, false, false),
				new ReflectionArgument(HttpSession.class, reqCtx == null || reqCtx.request == null ? null : reqCtx.request.getSession(true), false, false)
            };
            
            Object result = null;
            try {
				// The target method must be named "condition".
				Method method = so.getMethod("condition");
                Object instance = so.getInstance(method);
				result = Reflection.adaptArgsAndInvoke(instance,method,reqArgs,optArgs);
            } catch (Exception e) {
        		// Unwraps the reflection wrapper so the message names the condition's own
        		// exception.
        		Throwable err = Reflection.getRealTargetException(e);
				String msg = "Validator DMI invocation threw exception: ";
				log.warn(new StringBuffer().
					append(msg).
					append(DataTools.getStackTrace(err)). 
				toString());
                throw new ValidatorException(new StringBuffer().
					append(msg).
					append(err.getClass().getName()).
					append(" with error: ").
					append( err.getMessage()). 
				toString());
            }
            return result;
        }
       
    	public Object evaluateVelocityExpression(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
    		String serverCondition = (String)validatorParams.get("serverCondition");
            Object valueObj = null;
            
            Map ctx = context.getTemplateContext();

            try {
                // Evaluated against the template context that validateField fills with validator,
                // record, value and dataSource.
                valueObj = Velocity.evaluate(serverCondition, ctx);
            } catch (Exception veloException) {
                String msg = veloException.getMessage();
                // A template error is returned as an ErrorMessage object in place of the result.
                return new ErrorMessage(msg);
            }
    		return valueObj;
    	}

    }
	
     /**
	 *   %%method isUnique
	 *
	 *%%includeFile lib/validator.method.js
	 * Validation function that is met if the value for this field is unique. Note, this requires <code>ValidationContext</code> for the current <code>DataSource</code> and <code>DSField</code>, and can only be executed as part of a <code>validateField</code> or <code>validateRecord</code> call
	 */
    static class isUnique implements ValidatorFunc {
        public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {

            Map ctx = context.getTemplateContext();
            DataSource ds = (DataSource)ctx.get("dataSource");
            // validateField puts validator, record, value and dataSource into the template
            // context, but not field, so the caller must add it first.
            DSField field = (DSField)ctx.get("field");
            if (field == null) {
                // the field object is only available when it was placed in the template context
                log.warn("Field " + fieldName + 
                    " - 'isUnique' validation encountered a template context where the field was not set.  " + 
                    "Unable to " + 
                    " proceed, assuming false");
                return new ErrorMessage(getErrorString(validatorParams, "Value must be unique") );
            }
            // The lookup uses the DSField's own name, not fieldName.
            String realFieldName = field.getName();
            
            if (ds == null) {
                log.warn("Field " + fieldName + 
                    " - 'isUnique' validation encountered a template context where the dataSource was not set.  " + 
                    "Unable to " + 
                    " proceed, assuming false");
                return new ErrorMessage(getErrorString(validatorParams, "Value must be unique") );
            }
            try {
                if (ds.hasRecord(realFieldName, value)) {
                    return new ErrorMessage(getErrorString(validatorParams, "Value must be unique"));
                }
            } catch (Exception e) {
                // A lookup failure fails the field, using the exception message as the error.
                return new ErrorMessage(e.getMessage());
            }
            return null;
        }
    }

	/**
    *   %%method hasRelatedRecord
    *
    *%%includeFile lib/validator.method.js
    * Validation function that is met if a foreign key exists in another DataSource.<br><br>The related <code>DataSource</code> and field can be specified in the validator with the <code>relatedDataSource</code> and <code>relatedField</code> properties, or inherited from the <code>foreignKey</code> property in the <code>DSField</code> declaration
    */
   static class hasRelatedRecord implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {

           Map ctx = context.getTemplateContext();
           
           String relatedDS = (String)validatorParams.get("relatedDataSource");
           String relatedField = (String)validatorParams.get("relatedField");
           
           // An explicit relatedDataSource or relatedField takes precedence; only a missing one is
           // filled from foreignKey.
           if (relatedDS == null || relatedField == null) {
               // Reads "field" from the template context; without it there is no foreignKey.
               DSField field = (DSField)ctx.get("field");
               String fk = field == null ? null : field.getForeignKey();
               if (fk == null) {
                   //NOOP - nothing can be derived without a foreignKey
               } else {
                   // split takes a regex, so the dot is bracketed. "orders.id" gives relatedDS
                   // "orders" and relatedField "id"; any tokens after the second are ignored.
                   String[] fkTokens = fk.split("[.]");
                   if (fkTokens.length == 1) {
                       // does not specify related ds name, just field
                       if (relatedDS == null) {
                           // A foreignKey with no dot names a field in the current DataSource.
                           relatedDS = ((DataSource)ctx.get("dataSource")).getName();
                       }
                       if (relatedField == null) {
                           relatedField = fkTokens[0];
                       }
                   } else {
                       if (relatedDS == null) {
                           relatedDS = fkTokens[0];
                       }
                       if (relatedField == null) {
                           relatedField = fkTokens[1];
                       }
                   }
               }
           }
           // Failing to derive a relation fails the field rather than throwing.
           if (relatedDS == null || relatedField == null)
           {
               String errorMsg = "Field " + fieldName + 
				   " - 'hasRelatedRecord' validation could not derive a relation to test " + 
				   "- specify 'relatedDataSource' and 'relatedField' on the validator, or a " + 
				   "foreignKey property in this field's DataSource definition.  Cannot proceed, " + 
				   "assuming false.";
               log.warn(errorMsg);
               return new ErrorMessage(errorMsg);
           } else {
               try {
                  DataSource ds = DataSource.forName(relatedDS);
                  if (ds == null) {
                      String errorMsg = "Field " + fieldName + 
						  " - 'hasRelatedRecord' validation encountered a 'relatedDataSource' " + 
						  "that was not a real DataSource.  Please check your validator code.  " + 
						  "Unable to " + 
						  "proceed, assuming false.";
                      log.warn(errorMsg);
                      return new ErrorMessage(errorMsg) ;
                  }
                  if (ds.hasRecord(relatedField, value)) {
                      return null;
                  }
                  return new ErrorMessage(getErrorString(validatorParams, "Related record does not exist"));
               } catch (Exception e) {
                   return new ErrorMessage(e.getMessage());
               }
           }
       }
   }
 
	/**
    *   %%method isColor
    *
    *%%includeFile lib/validator.method.js
    * Validation function that is met if a value is a valid color value.
    */
   static class isColor implements ValidatorFunc {
       public ErrorMessage validate(Map validatorParams, Object value, String fieldName, Map record, ValidationContext context) throws ValidatorException {
   	    if (value == null || value.equals("")) return null;
   	    String str = value.toString();
   	    int i = 0;
   	    int sz = str.length();
   	    //string can be "#aa0033" format or "aa0033" format.
   	    if (str.charAt(0) == '#') i = 1;
   	   	for (char c;i<sz;i++) {
   		  c = str.charAt(i);
   		  if (c<'0' || c>'9') {
   		     if (c<'a' || c>'f') {
   			if (c<'A' || c>'F') {
   			   return new ErrorMessage(getErrorString(validatorParams, "Not a valid color"));
   			}
   		     }
   		  }
   		}
   	    return null;
   	}
       }
}
