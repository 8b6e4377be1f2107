package com.belvenix.js;

import com.belvenix.datasource.DataSource;

import java.beans.PropertyDescriptor;
import java.beans.Introspector;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * Translates Java objects to JavaScript source: null, strings, numbers, booleans, dates, Maps,
 * Collections, arrays, a DataSource as isc.DataSource.create() of its definition, and any other
 * object as a bean through its getters. An object met again inside itself (entity graphs link
 * both ways) and a Hibernate collection or proxy that was never loaded are written as null, and
 * left out where they are a bean's properties.
 * toJSON writes JSON for the responses the client reads: dates as UTC xml schema strings, a
 * DataSource as its definition, and a bean as a record of its simple values (strings, numbers,
 * booleans, dates, enums) without its links to other objects, which the client's records don't
 * hold (and would send back on an update).
 */
public class JSTranslater {

    private static JSTranslater instance = new JSTranslater();

    public JSTranslater() {
    }

    public static JSTranslater get() {
        return instance;
    }

    public static JSTranslater instance() {
        return instance;
    }

    public void toJS(Object obj, Writer out) throws Exception {
        write(obj, out, false, new IdentityHashMap());
    }

    public String toJS(Object obj) throws Exception {
        StringWriter out = new StringWriter();
        toJS(obj, out);
        return out.toString();
    }

    public void toJSVariable(Object obj, String varName, Writer out) throws Exception {
        out.write("var " + varName + " = ");
        toJS(obj, out);
        out.write(";\n");
    }

    public void toJSON(Object obj, Writer out) throws Exception {
        write(obj, out, true, new IdentityHashMap());
    }

    private void write(Object obj, Writer out, boolean json, Map path) throws Exception {
        obj = loaded(obj);
        if (obj == null) {
            out.write("null");
        } else if (obj instanceof Enum) {
            writeString(((Enum) obj).name(), out);
        } else if (obj instanceof String || obj instanceof Character) {
            writeString(obj.toString(), out);
        } else if (obj instanceof Class) {
            writeString(((Class) obj).getName(), out);
        } else if (obj instanceof Boolean) {
            out.write(obj.toString());
        } else if (obj instanceof Number) {
            double d = ((Number) obj).doubleValue();
            out.write(json && (Double.isNaN(d) || Double.isInfinite(d)) ? "null" : obj.toString());
        } else if (obj instanceof Date) {
            if (json) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                writeString(format.format((Date) obj), out);
            } else {
                out.write("new Date(" + ((Date) obj).getTime() + ")");
            }
        } else if (path.containsKey(obj)) {
            out.write("null");
        } else {
            path.put(obj, obj);
            if (obj instanceof DataSource) {
                if (!json) out.write("isc.DataSource.create(");
                write(((DataSource) obj).getConfig(), out, json, path);
                if (!json) out.write(")");
            } else if (obj instanceof Map) {
                out.write("{");
                for (Iterator i = ((Map) obj).entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    writeString(String.valueOf(entry.getKey()), out);
                    out.write(":");
                    write(entry.getValue(), out, json, path);
                    if (i.hasNext()) out.write(",");
                }
                out.write("}");
            } else if (obj instanceof Collection) {
                out.write("[");
                for (Iterator i = ((Collection) obj).iterator(); i.hasNext();) {
                    write(i.next(), out, json, path);
                    if (i.hasNext()) out.write(",");
                }
                out.write("]");
            } else if (obj.getClass().isArray()) {
                out.write("[");
                for (int i = 0; i < Array.getLength(obj); i++) {
                    if (i > 0) out.write(",");
                    write(Array.get(obj, i), out, json, path);
                }
                out.write("]");
            } else {
                writeBean(obj, out, json, path);
            }
            path.remove(obj);
        }
    }

    // a bean as an object of its readable properties, leaving out those not loaded and those that
    // lead back to an object being written; a bean without properties is written as its toString()
    private void writeBean(Object bean, Writer out, boolean json, Map path) throws Exception {
        PropertyDescriptor[] props = Introspector.getBeanInfo(bean.getClass(), Object.class).getPropertyDescriptors();
        boolean first = true;
        for (int i = 0; i < props.length; i++) {
            Method getter = props[i].getReadMethod();
            if (getter == null) continue;
            Object value = getter.invoke(bean);
            if (json && value != null && !simple(value)) continue;
            if (value != null && (loaded(value) == null || path.containsKey(loaded(value)))) continue;
            out.write(first ? "{" : ",");
            first = false;
            writeString(props[i].getName(), out);
            out.write(":");
            write(value, out, json, path);
        }
        if (first) writeString(bean.toString(), out);
        else out.write("}");
    }

    private static boolean simple(Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean
            || value instanceof Date || value instanceof Enum || value instanceof Character;
    }

    // null for a Hibernate proxy or collection that was never loaded, the entity behind a loaded proxy
    private static Object loaded(Object obj) throws Exception {
        if (obj == null) return null;
        Method m = method(obj, "getHibernateLazyInitializer");
        if (m != null) {
            Object initializer = m.invoke(obj);
            if (Boolean.TRUE.equals(method(initializer, "isUninitialized").invoke(initializer))) return null;
            return method(initializer, "getImplementation").invoke(initializer);
        }
        if (obj instanceof Collection || obj instanceof Map) {
            m = method(obj, "wasInitialized");
            if (m != null && !Boolean.TRUE.equals(m.invoke(obj))) return null;
        }
        return obj;
    }

    private static Method method(Object obj, String name) {
        try {
            Method m = obj.getClass().getMethod(name);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static void writeString(String s, Writer out) throws Exception {
        StringBuffer sb = new StringBuffer(s.length() + 2);
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c == '\n') sb.append("\\n");
            else if (c == '\r') sb.append("\\r");
            else if (c == '\t') sb.append("\\t");
            else if (c == '/' && i > 0 && s.charAt(i - 1) == '<') sb.append("\\/"); // no "</script>" in a page
            else if (c < 0x20 || c == 0x2028 || c == 0x2029) sb.append(String.format("\\u%04x", new Object[] {Integer.valueOf(c)}));
            else sb.append(c);
        }
        sb.append('"');
        out.write(sb.toString());
    }
}
