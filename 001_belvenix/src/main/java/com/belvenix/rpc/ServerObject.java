/*
 * Resolves the object whose methods an operation binding or validator calls, and keeps it once
 * found. The constructor only checks that the config carries what its lookupStyle needs, and loads
 * className when one is given. The instance is made or found later by lookupInstance: the first
 * time getInstance is asked for a non-static method, or _getClass has no declared class. It is
 * reused after that. getMethod applies the visibleMethods filter before reflecting on the class,
 * and for the factory style factoryArguments offers the caller's arguments and the
 * RequestContext's servlet objects to the static create method.
 */
package com.belvenix.rpc;

import com.belvenix.base.Reflection;
import com.belvenix.base.ReflectionArgument;
import com.belvenix.interfaces.ISpringBeanFactory;
import com.belvenix.interfaces.InterfaceProvider;
import com.belvenix.servlet.RequestContext;
import com.belvenix.util.DataTools;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.BeanFactory;

/**
 * The server object of an operation binding or validator: its class, methods and instance.
 * Its config (a serverObject element) gives lookupStyle and what that style needs:
 * "new" (default): className, instantiated; "factory": factoryClassName (or className) whose
 * static create method makes the instance; "spring": bean, got from the web application's
 * Spring bean factory; "attribute": attributeName in attributeScope (request, session or
 * application). visibleMethods, if given, limits the methods that may be called.
 */
public class ServerObject {

    private Map config;
    private RequestContext context;
    private ReflectionArgument[] factoryArgs;
    private String bindingName;
    private String lookupStyle;
    /**
     * Set from className when the config has one; otherwise null until _getClass fills it from the
     * looked-up instance.
     */
    private Class cls;
    /**
     * Result of lookupInstance, kept for later calls; stays null until a lookup yields an object.
     */
    private Object instance;

    public ServerObject(Map config, RequestContext context, ReflectionArgument[] factoryArgs, String bindingName) throws Exception {
        if (config == null) throw new Exception("No serverObject declared for " + bindingName);
        this.config = config;
        this.context = context;
        this.factoryArgs = factoryArgs;
        this.bindingName = bindingName;
        // A missing lookupStyle means "new"; toString lets a non-String config value through.
        lookupStyle = config.get("lookupStyle") == null ? "new" : config.get("lookupStyle").toString();
        String className = (String) config.get("className");
        if ("new".equals(lookupStyle) || "factory".equals(lookupStyle)) {
            // The factory style accepts either name, with factoryClassName taking precedence; the
            // "new" style needs className itself.
            if ("factory".equals(lookupStyle) && config.get("factoryClassName") != null) className = (String) config.get("factoryClassName");
            if (className == null) throw new Exception("serverObject of " + bindingName + " with lookupStyle " + lookupStyle + " needs a className");
        } else if ("spring".equals(lookupStyle)) {
            if (config.get("bean") == null) throw new Exception("serverObject of " + bindingName + " with lookupStyle spring needs a bean");
        } else if ("attribute".equals(lookupStyle)) {
            if (config.get("attributeName") == null) throw new Exception("serverObject of " + bindingName + " with lookupStyle attribute needs an attributeName");
        } else {
            throw new Exception("Unknown lookupStyle '" + lookupStyle + "' in serverObject of " + bindingName);
        }
        // The class is loaded for every style that names one, so a spring bean or attribute value
        // can later be checked against it; a bad class name fails here, at construction.
        if (config.get("className") != null) cls = Reflection.classForName((String) config.get("className"));
    }

    public ServerObject(Map config, RequestContext context, String bindingName) throws Exception {
        this(config, context, null, bindingName);
    }

    // the declared className, or the class of the looked-up instance
    public Class _getClass() {
        // Without a declared class, asking for the class forces a lookup; its checked exception is
        // wrapped because this method declares none.
        if (cls == null) {
            try {
                cls = lookupInstance().getClass();
            } catch (Exception e) {
                throw new IllegalStateException("Can't look up the serverObject of " + bindingName + ": " + e.getMessage(), e);
            }
        }
        return cls;
    }

    // the public method of that name (the one with the most parameters), or null
    public Method getMethod(String methodName) throws Exception {
        List visible = visibleMethodNames();
        // A name left out of visibleMethods answers null, exactly as a name the class lacks.
        if (visible != null && !visible.contains(methodName)) return null;
        Method[] methods = _getClass().getMethods();
        Method found = null;
        for (int i = 0; i < methods.length; i++) {
            // Methods declared by Object itself are never offered; a subclass override such as its
            // own toString is declared by the subclass and passes.
            if (!methods[i].getName().equals(methodName) || methods[i].getDeclaringClass() == Object.class) continue;
            // Overloads are settled by parameter count, and on a tie the first in getMethods order
            // stays: for foo(), foo(a, b) and foo(x, y), the first two-parameter one seen is kept.
            if (found == null || methods[i].getParameterTypes().length > found.getParameterTypes().length) found = methods[i];
        }
        return found;
    }

    // null for a static method; otherwise the object, looked up once
    public Object getInstance(Method method) throws Exception {
        // A static method needs no receiver, so it can be called even when the instance could not
        // be found.
        if (Modifier.isStatic(method.getModifiers())) return null;
        return lookupInstance();
    }

    private List visibleMethodNames() {
        Object visible = config.get("visibleMethods");
        if (visible == null) return null;
        // A single-entry Map wrapping the list, such as {method: [...]}, is unwrapped to its
        // value; each item then gives its "name" entry when it is a Map, or is itself the name.
        if (visible instanceof Map && ((Map) visible).size() == 1) visible = ((Map) visible).values().iterator().next();
        List names = new ArrayList();
        for (Iterator i = DataTools.makeListIfSingle(visible).iterator(); i.hasNext(); ) {
            Object method = i.next();
            names.add(method instanceof Map ? ((Map) method).get("name") : method);
        }
        return names;
    }

    private Object lookupInstance() throws Exception {
        if (instance != null) return instance;
        if ("new".equals(lookupStyle)) {
            // The "new" style needs a no-argument constructor; the constructor required className
            // for this style and loaded it into cls.
            instance = cls.getDeclaredConstructor().newInstance();
        } else if ("factory".equals(lookupStyle)) {
            String factoryName = config.get("factoryClassName") != null ? (String) config.get("factoryClassName") : (String) config.get("className");
            Method create = null;
            Method[] methods = Reflection.classForName(factoryName).getMethods();
            for (int i = 0; i < methods.length; i++) {
                // With several static create methods, the last one the loop meets is used.
                if (methods[i].getName().equals("create") && Modifier.isStatic(methods[i].getModifiers())) create = methods[i];
            }
            if (create == null) throw new Exception("Factory class " + factoryName + " of " + bindingName + " has no static create method");
            // The static create is invoked with no receiver and offered the arguments from
            // factoryArguments.
            instance = Reflection.adaptArgsAndInvoke(null, create, null, factoryArguments(create));
        } else if ("spring".equals(lookupStyle)) {
            if (context == null) throw new Exception("serverObject of " + bindingName + ": a Spring bean needs the servlet context");
            ISpringBeanFactory factory = (ISpringBeanFactory) InterfaceProvider.load("ISpringBeanFactory");
            // The bean is fetched by name from the factory object, which must be a Spring
            // BeanFactory.
            instance = ((BeanFactory) factory.getBeanFactory(context.servletContext)).getBean((String) config.get("bean"));
        } else {
            String name = (String) config.get("attributeName");
            // A missing attributeScope means request, and any value other than application or
            // session is treated as request; the session scope creates a session when none exists.
            String scope = config.get("attributeScope") == null ? "request" : config.get("attributeScope").toString();
            if (context == null) throw new Exception("serverObject of " + bindingName + ": an attribute lookup needs the servlet request");
            if ("application".equals(scope)) instance = context.servletContext.getAttribute(name);
            else if ("session".equals(scope)) instance = context.request.getSession(true).getAttribute(name);
            else instance = context.request.getAttribute(name);
        }
        // Nothing is cached on this failure, so a later call tries the lookup again.
        if (instance == null) throw new Exception("The serverObject of " + bindingName + " (lookupStyle " + lookupStyle + ") was not found");
        // Only when a className was declared is the found object's type checked.
        if (cls != null && !cls.isInstance(instance)) {
            throw new Exception("The serverObject of " + bindingName + " is a " + instance.getClass().getName() + ", not a " + cls.getName());
        }
        return instance;
    }

    // the arguments offered to a factory's create method: the caller's and the servlet objects
    private ReflectionArgument[] factoryArguments(Method create) {
        List args = new ArrayList();
        // The caller's arguments come first, then the RequestContext and its request, response and
        // servlet context.
        if (factoryArgs != null) for (int i = 0; i < factoryArgs.length; i++) args.add(factoryArgs[i]);
        if (context != null) {
            args.add(new ReflectionArgument(RequestContext.class, context));
            args.add(new ReflectionArgument(HttpServletRequest.class, context.request));
            args.add(new ReflectionArgument(HttpServletResponse.class, context.response));
            args.add(new ReflectionArgument(ServletContext.class, context.servletContext));
            // A session is added only when create takes one, so a factory that does not ask for it
            // causes no session to be created.
            if (Reflection.methodTakesArgType(create, HttpSession.class)) {
                args.add(new ReflectionArgument(HttpSession.class, context.request.getSession(true)));
            }
        }
        return (ReflectionArgument[]) args.toArray(new ReflectionArgument[args.size()]);
    }
}
