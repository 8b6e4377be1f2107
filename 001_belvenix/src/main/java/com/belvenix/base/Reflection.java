package com.belvenix.base;

import com.belvenix.datasource.DataSource;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective lookup and invocation of server methods.
 */
public class Reflection {

    // SKELETON
    public static boolean methodTakesArgType(Method method, Class type) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static Object adaptArgsAndInvoke(Object target, Method method, ReflectionArgument[] requiredArgs, ReflectionArgument[] optionalArgs, DataSource ds) throws InvocationTargetException, Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static Object adaptArgsAndInvoke(Object target, Method method, ReflectionArgument[] requiredArgs, ReflectionArgument[] optionalArgs) throws InvocationTargetException, Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static Throwable getRealTargetException(Throwable t) {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public static Method findMethod(String qualifiedName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
