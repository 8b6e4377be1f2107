package com.belvenix.datasource;

import com.belvenix.log.Logger;
import com.belvenix.util.DataTools;
import com.belvenix.util.ErrorReport;
import com.belvenix.util.Validator;
import com.belvenix.xml.XML;

import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Element;

/** A SimpleType is a {@link IType} with a name and a set of validators
 * that are applied to values of that type.
 */
public class SimpleType implements IType {

    private static Logger log = new Logger(SimpleType.class.getName());

    String name;
    List validators;

    public String getName() {
        return name;
    }

    public Object getValidators() {
        return validators;
    }

    /** Validates the value
     *     against any validators defined for the Simple Type, saving any resulting errors.
     * @param value Value (or list of values) to validate.
     * @param context Context in which to validate (or data relevant to validation)
     * @throws Exception
     */
    public Object create(Object value, ValidationContext context) throws Exception {
        // With no validators or a null value, the input is returned unchanged and the context is
        // not touched.
        if (validators == null || value == null) return value;

        if (!(value instanceof List) ) {
            return validateValue(value, context);
        } else {
            List valueList = (List)value;
            // The list is rewritten in place, and the same instance is returned. The list must
            // support ListIterator.set, or an UnsupportedOperationException is thrown.
            ListIterator i = valueList.listIterator();
            for (; i.hasNext();) {
                Object v = i.next();
                i.set(validateValue(v, context));
            }
            return valueList;
        }
    }

    /** Validate a single value against the validators of this SimpleType.
     * @param value Value to validate.
     * @param context Context in which to validate (or data relevant to validation)
     * @throws Exception
     */
    synchronized public Object validateValue(Object value, ValidationContext context) throws Exception {
        // DOM elements are turned into their simple value before they are validated.
        if (value instanceof Element) value = XML.toSimpleValue((Element)value);

        Object error;
        String fieldName = context.getFieldName();
        Map currentRecord = context.getCurrentRecord();
        ErrorReport errors;
        errors = Validator.validateField(currentRecord, fieldName, validators, context, null, value);
        if (errors != null) {
            // Only the errors keyed by the current field name are recorded. Any other entries in
            // the report are dropped.
            if ((error = errors.get(fieldName)) != null) {
                context.addError(error);
            }
        }
        // A validator may supply a replacement value through the context. The flag is cleared so
        // that the value is not reused by the next validateValue call.
        if (context.resultingValueIsSet()) {
            value = context.getResultingValue();
            context.clearResultingValue();
        }
        return value;
    }

    /** Constructor
     * @param name Name of the SimpleType
     * @param validators validators
     */
    public SimpleType(String name, Object validators) {
        this.name = name;
        // A single validator is wrapped in a list, so the validators field always holds a list or
        // null.
        this.validators = DataTools.makeListIfSingle(validators);
    }
}
