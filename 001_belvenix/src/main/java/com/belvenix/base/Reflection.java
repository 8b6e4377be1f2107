package com.belvenix.base;

import com.belvenix.datasource.DataSource;
import com.belvenix.util.DataTools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Reflective lookup and invocation of server methods.
 */
public class Reflection {

    // true if one of the method's parameters is of the given type (or a subtype of it)
    public static boolean methodTakesArgType(Method method, Class type) {
        Class[] params = method.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            if (type.isAssignableFrom(params[i])) return true;
        }
        return false;
    }

    /**
     * Invokes the method with its leading parameters taken from requiredArgs in order and every
     * other parameter from the optionalArgs by type: first an argument whose type is the
     * parameter's type, then one whose type or value fits the parameter, then the matchLast
     * arguments, and last a convertible Map turned into a bean of the parameter's type. A
     * parameter nothing fits gets null (an error for a primitive).
     */
    public static Object adaptArgsAndInvoke(Object target, Method method, ReflectionArgument[] requiredArgs, ReflectionArgument[] optionalArgs, DataSource ds) throws InvocationTargetException, Exception {
        Class[] params = method.getParameterTypes();
        Object[] values = new Object[params.length];
        int required = requiredArgs == null ? 0 : Math.min(requiredArgs.length, params.length);
        for (int i = 0; i < params.length; i++) {
            if (i < required) {
                values[i] = adapt(params[i], requiredArgs[i], method, i);
                continue;
            }
            ReflectionArgument arg = findOptional(params[i], optionalArgs);
            if (arg == null) {
                if (params[i].isPrimitive()) {
                    throw new Exception("No value of type " + params[i].getName() + " can be supplied for parameter " + (i + 1)
                            + " of " + method + (ds == null ? "" : " (DataSource " + ds.getName() + ")"));
                }
                continue;
            }
            values[i] = adapt(params[i], arg, method, i);
        }
        return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, values);
    }

    public static Object adaptArgsAndInvoke(Object target, Method method, ReflectionArgument[] requiredArgs, ReflectionArgument[] optionalArgs) throws InvocationTargetException, Exception {
        return adaptArgsAndInvoke(target, method, requiredArgs, optionalArgs, null);
    }

    private static ReflectionArgument findOptional(Class param, ReflectionArgument[] args) {
        if (args == null) return null;
        Class type = wrapperOf(param);
        for (int pass = 0; pass < 4; pass++) {
            for (int i = 0; i < args.length; i++) {
                ReflectionArgument arg = args[i];
                if (pass == 0 && !arg.matchLast && arg.type == type) return arg;
                if (pass == 1 && !arg.matchLast && fits(type, arg)) return arg;
                if (pass == 2 && arg.matchLast && fits(type, arg)) return arg;
                if (pass == 3 && arg.convertible && arg.value instanceof Map && isBeanType(param)) return arg;
            }
        }
        return null;
    }

    private static boolean fits(Class param, ReflectionArgument arg) {
        return (arg.type != null && param.isAssignableFrom(arg.type)) || param.isInstance(arg.value);
    }

    // a class a Map can fill through its setters
    private static boolean isBeanType(Class type) {
        return !type.isPrimitive() && !type.isArray() && !type.isInterface() && type != Object.class
                && !Modifier.isAbstract(type.getModifiers()) && !type.getName().startsWith("java.")
                && !Collection.class.isAssignableFrom(type) && !Date.class.isAssignableFrom(type);
    }

    private static Object adapt(Class param, ReflectionArgument arg, Method method, int index) throws Exception {
        Object value = arg.value;
        if (value == null) {
            if (param.isPrimitive()) throw new Exception("null given for primitive parameter " + (index + 1) + " of " + method);
            return null;
        }
        if (wrapperOf(param).isInstance(value)) return value;
        if (arg.convertible && value instanceof Map && isBeanType(param)) {
            Object bean = param.getDeclaredConstructor().newInstance();
            DataTools.setProperties((Map) value, bean);
            return bean;
        }
        try {
            return DataTools.convertType(param, value);
        } catch (Exception e) {
            throw new Exception("Can't pass a " + value.getClass().getName() + " as parameter " + (index + 1)
                    + " (" + param.getName() + ") of " + method + ": " + e.getMessage());
        }
    }

    private static Class wrapperOf(Class type) {
        if (!type.isPrimitive()) return type;
        if (type == Integer.TYPE) return Integer.class;
        if (type == Long.TYPE) return Long.class;
        if (type == Boolean.TYPE) return Boolean.class;
        if (type == Double.TYPE) return Double.class;
        if (type == Float.TYPE) return Float.class;
        if (type == Short.TYPE) return Short.class;
        if (type == Byte.TYPE) return Byte.class;
        return Character.class;
    }

    // the exception the invoked code threw, unwrapped from the reflection wrappers around it
    public static Throwable getRealTargetException(Throwable t) {
        while (true) {
            Throwable cause = null;
            if (t instanceof InvocationTargetException) cause = ((InvocationTargetException) t).getTargetException();
            else if (t instanceof UndeclaredThrowableException) cause = ((UndeclaredThrowableException) t).getUndeclaredThrowable();
            if (cause == null) return t;
            t = cause;
        }
    }

    // "com.acme.Validators.checkCode": the public method of that name of that class
    public static Method findMethod(String qualifiedName) throws Exception {
        int dot = qualifiedName.lastIndexOf('.');
        if (dot < 1) throw new Exception("Not a qualified method name (package.Class.method): " + qualifiedName);
        String className = qualifiedName.substring(0, dot);
        String methodName = qualifiedName.substring(dot + 1);
        Method[] methods = classForName(className).getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(methodName)) return methods[i];
        }
        throw new NoSuchMethodException("No public method " + methodName + " on class " + className);
    }

    // by the context class loader (the web application's) first, then this one's
    public static Class classForName(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // fall through to our own loader
            }
        }
        return Class.forName(className);
    }
}
