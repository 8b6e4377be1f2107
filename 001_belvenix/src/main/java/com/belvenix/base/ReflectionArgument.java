package com.belvenix.base;

/**
 * A value offered to a reflective method call, with the type under which it is offered.
 * convertible: the value (a Map) may fill a parameter of another type, a bean built from it.
 * matchLast: the value is tried only after every other offered argument, so it does not take a
 * parameter that a more specific argument fits.
 */
public class ReflectionArgument {

    public Class type;
    public Object value;
    public boolean convertible;
    public boolean matchLast;

    public ReflectionArgument(Class type, Object value) {
        this(type, value, false, false);
    }

    public ReflectionArgument(Class type, Object value, boolean convertible, boolean matchLast) {
        this.type = type;
        this.value = value;
        this.convertible = convertible;
        this.matchLast = matchLast;
    }
}
