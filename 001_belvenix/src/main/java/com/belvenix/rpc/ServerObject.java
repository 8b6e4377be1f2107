package com.belvenix.rpc;

import com.belvenix.base.ReflectionArgument;
import com.belvenix.servlet.RequestContext;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The server object of an operation binding or validator: its class, methods and instance.
 */
public class ServerObject {

    // SKELETON
    public ServerObject(Map config, RequestContext context, ReflectionArgument[] factoryArgs, String bindingName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public ServerObject(Map config, RequestContext context, String bindingName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Class _getClass() {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Method getMethod(String methodName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

    // SKELETON
    public Object getInstance(Method method) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
