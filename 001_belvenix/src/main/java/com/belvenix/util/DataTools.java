package com.belvenix.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for maps, lists, strings and type conversion. An instance is put into template
 * contexts so that templates can call the same helpers.
 */
public class DataTools {

    // tried in this order by convertType for Strings to dates
    private static final String[] DATE_FORMATS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd", "yyyy/MM/dd", "HH:mm:ss", "HH:mm"
    };

    public DataTools() {
    }

    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    // Maps, collections and arrays in a readable, indented JS-like form; Strings in quotes.
    public static String prettyPrint(Object obj) {
        StringBuffer sb = new StringBuffer();
        prettyPrint(obj, sb, "");
        return sb.toString();
    }

    private static void prettyPrint(Object obj, StringBuffer sb, String indent) {
        if (obj instanceof String) {
            sb.append('"').append(obj).append('"');
        } else if (obj instanceof Map) {
            Map map = (Map) obj;
            if (map.isEmpty()) { sb.append("{}"); return; }
            sb.append("{\n");
            for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry e = (Map.Entry) i.next();
                sb.append(indent).append("    ").append(e.getKey()).append(':');
                prettyPrint(e.getValue(), sb, indent + "    ");
                sb.append(i.hasNext() ? ",\n" : "\n");
            }
            sb.append(indent).append('}');
        } else if (obj instanceof Collection || (obj != null && obj.getClass().isArray())) {
            List list = makeListIfSingle(obj);
            if (list.isEmpty()) { sb.append("[]"); return; }
            sb.append("[\n");
            for (Iterator i = list.iterator(); i.hasNext(); ) {
                sb.append(indent).append("    ");
                prettyPrint(i.next(), sb, indent + "    ");
                sb.append(i.hasNext() ? ",\n" : "\n");
            }
            sb.append(indent).append(']');
        } else {
            sb.append(obj);
        }
    }

    /**
     * Converts value to type: numbers (a String that does not parse as the target number type
     * throws NumberFormatException, so "5.5" to Integer throws), Strings, booleans, characters,
     * dates (from millis or an ISO-like String), enums by name, and any type with a String
     * constructor. null and values already of the type are returned as they are.
     */
    public static Object convertType(Class type, Object value) throws Exception {
        if (value == null || type == null) return value;
        if (type.isPrimitive()) type = wrapperOf(type);
        if (type.isInstance(value)) return value;
        if (type == String.class) return value.toString();
        if (Number.class.isAssignableFrom(type)) return toNumber(type, value);
        if (type == Boolean.class) {
            if (value instanceof Number) return Boolean.valueOf(((Number) value).doubleValue() != 0);
            String s = value.toString().trim();
            if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
            if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
            throw new IllegalArgumentException("Can't convert '" + s + "' to a boolean");
        }
        if (type == Character.class) {
            String s = value.toString();
            if (s.length() != 1) throw new IllegalArgumentException("Can't convert '" + s + "' to a character");
            return Character.valueOf(s.charAt(0));
        }
        if (Date.class.isAssignableFrom(type)) {
            long millis;
            if (value instanceof Date) millis = ((Date) value).getTime();
            else if (value instanceof Number) millis = ((Number) value).longValue();
            else millis = parseDate(value.toString().trim()).getTime();
            return type.getConstructor(new Class[] {long.class}).newInstance(new Object[] {Long.valueOf(millis)});
        }
        if (type.isEnum()) return Enum.valueOf(type, value.toString().trim());
        try {
            return type.getConstructor(new Class[] {String.class}).newInstance(new Object[] {value.toString()});
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Can't convert " + value.getClass().getName() + " to " + type.getName());
        }
    }

    private static Class wrapperOf(Class primitive) {
        if (primitive == int.class) return Integer.class;
        if (primitive == long.class) return Long.class;
        if (primitive == double.class) return Double.class;
        if (primitive == float.class) return Float.class;
        if (primitive == boolean.class) return Boolean.class;
        if (primitive == short.class) return Short.class;
        if (primitive == byte.class) return Byte.class;
        if (primitive == char.class) return Character.class;
        return primitive;
    }

    private static Object toNumber(Class type, Object value) {
        if (value instanceof Boolean) value = ((Boolean) value).booleanValue() ? "1" : "0";
        String s = value.toString().trim();
        if (type == Double.class) return Double.valueOf(s);
        if (type == Float.class) return Float.valueOf(s);
        if (type == BigDecimal.class || type == Number.class) return new BigDecimal(s);
        // integral types: "5" and a Double 5.0 convert, "5.5" throws NumberFormatException
        BigDecimal exact;
        try {
            exact = (value instanceof Number) ? new BigDecimal(s) : null;
            if (exact != null) exact.toBigIntegerExact();
        } catch (ArithmeticException e) {
            throw new NumberFormatException("Not a whole number: " + s);
        }
        if (exact != null) s = exact.toBigIntegerExact().toString();
        if (type == Integer.class) return Integer.valueOf(s);
        if (type == Long.class) return Long.valueOf(s);
        if (type == Short.class) return Short.valueOf(s);
        if (type == Byte.class) return Byte.valueOf(s);
        if (type == BigInteger.class) return new BigInteger(s);
        throw new NumberFormatException("Unsupported number type " + type.getName());
    }

    private static Date parseDate(String s) {
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMATS[i]);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date date = format.parse(s, pos);
            if (date != null && pos.getIndex() == s.length()) return date;
        }
        throw new IllegalArgumentException("Can't convert '" + s + "' to a date");
    }

    // Puts every entry of source into target and returns target (source when target is null).
    public static Map mapMerge(Map source, Map target) {
        if (target == null) return source;
        if (source != null) target.putAll(source);
        return target;
    }

    // A new ordered map: first's entries, then those of second whose keys first lacks.
    public static Map orderedMapUnion(Map first, Map second) {
        Map union = new LinkedHashMap();
        if (first != null) union.putAll(first);
        putAllNotPresent(union, second);
        return union;
    }

    public static void putAllNotPresent(Map target, Map source) {
        if (source == null) return;
        for (Iterator i = source.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry e = (Map.Entry) i.next();
            if (!target.containsKey(e.getKey())) target.put(e.getKey(), e.getValue());
        }
    }

    // The first value under key is stored as it is; a second turns it into a List of both.
    public static void putCombinedList(Map map, Object key, Object value) {
        Object existing = map.get(key);
        if (existing == null) {
            map.put(key, value);
        } else if (existing instanceof List) {
            ((List) existing).add(value);
        } else {
            List list = new ArrayList();
            list.add(existing);
            list.add(value);
            map.put(key, list);
        }
    }

    public static List makeList(Object item) {
        List list = new ArrayList();
        list.add(item);
        return list;
    }

    // null stays null; a List as it is; another Collection or an array copied; anything else wrapped.
    public static List makeListIfSingle(Object obj) {
        if (obj == null || obj instanceof List) return (List) obj;
        if (obj instanceof Collection) return new ArrayList((Collection) obj);
        if (obj instanceof Object[]) return new ArrayList(Arrays.asList((Object[]) obj));
        if (obj.getClass().isArray()) {
            List list = new ArrayList();
            for (int i = 0; i < Array.getLength(obj); i++) list.add(Array.get(obj, i));
            return list;
        }
        return makeList(obj);
    }

    public static List buildList(Object item) {
        return makeList(item);
    }

    public static Map buildMap(Object key, Object value) {
        Map map = new HashMap();
        map.put(key, value);
        return map;
    }

    public static void addAll(List list, Collection items) {
        if (items != null) list.addAll(items);
    }

    // Adds each item of additions that list does not hold yet.
    public static void addDisjunctionToSet(List list, List additions) {
        if (additions == null) return;
        for (Iterator i = additions.iterator(); i.hasNext(); ) {
            Object item = i.next();
            if (!list.contains(item)) list.add(item);
        }
    }

    // "a, b,,c" gives [a, b, c]
    public static List commaSeparatedStringToList(String s) {
        List list = new ArrayList();
        if (s == null) return list;
        String[] parts = s.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() > 0) list.add(part);
        }
        return list;
    }

    // Splits at each occurrence of the literal delimiter; parts are not trimmed, empty ones kept.
    public static List simpleSplit(String s, String delimiter) {
        List list = new ArrayList();
        if (s == null) return list;
        int start = 0, at;
        while ((at = s.indexOf(delimiter, start)) >= 0) {
            list.add(s.substring(start, at));
            start = at + delimiter.length();
        }
        list.add(s.substring(start));
        return list;
    }

    public static List enumToList(Iterator i) {
        List list = new ArrayList();
        while (i.hasNext()) list.add(i.next());
        return list;
    }

    // The number of line ends in s: "a\nb\n" and "a\nb\nc" both have 2 complete lines.
    public static int countCompleteLines(String s) {
        if (s == null) return 0;
        int count = 0;
        for (int i = 0; i < s.length(); i++) if (s.charAt(i) == '\n') count++;
        return count;
    }

    // 512 -> "512 bytes", 1536 -> "1.5 KB", then MB and GB
    public static String formatFileSize(long size) {
        if (size < 1024) return size + " bytes";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size;
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return new BigDecimal(value).setScale(1, java.math.RoundingMode.HALF_UP).toString() + " " + units[unit];
    }

    // Hex digest of value with the named algorithm (e.g. "MD5", "SHA-256"), over its UTF-8 bytes.
    public static String hashValue(String value, String algorithm) throws Exception {
        if (value == null) return null;
        byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"));
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            hex.append(Character.forDigit((digest[i] >> 4) & 0xf, 16)).append(Character.forDigit(digest[i] & 0xf, 16));
        }
        return hex.toString();
    }

    // true for Boolean.TRUE or the String "true" (any case); false otherwise
    public static boolean getBoolean(Map map, Object key) {
        Object value = map == null ? null : map.get(key);
        if (value instanceof Boolean) return ((Boolean) value).booleanValue();
        return value != null && "true".equalsIgnoreCase(value.toString().trim());
    }

    // Numbers directly, anything else parsed (NumberFormatException if it is not a number).
    public static double asDouble(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        return Double.parseDouble(value.toString().trim());
    }

    // A letter, '_' or '$' followed by letters, digits, '_' or '$'.
    public static boolean isIdentifier(String s) {
        if (s == null || s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0))) return false;
        for (int i = 1; i < s.length(); i++) {
            if (!Character.isJavaIdentifierPart(s.charAt(i))) return false;
        }
        return true;
    }

    /**
     * Sets each value on the bean property of the same name, converted to the property's type
     * with convertType. Keys without a writable property are skipped; an empty String sets a
     * non-String property to null, and null is not set on a primitive property.
     */
    public static void setProperties(Map values, Object bean) throws Exception {
        if (values == null) return;
        BeanInfo info = Introspector.getBeanInfo(bean.getClass());
        PropertyDescriptor[] props = info.getPropertyDescriptors();
        for (int i = 0; i < props.length; i++) {
            Method setter = props[i].getWriteMethod();
            if (setter == null || !values.containsKey(props[i].getName())) continue;
            Class type = props[i].getPropertyType();
            Object value = values.get(props[i].getName());
            if ("".equals(value) && type != String.class) value = null;
            if (value == null && type.isPrimitive()) continue;
            setter.invoke(bean, new Object[] {convertType(type, value)});
        }
    }
}
