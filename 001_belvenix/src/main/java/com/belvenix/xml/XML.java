package com.belvenix.xml;

import com.belvenix.util.DataTools;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers for reading definition files.
 */
public class XML {

    // the child elements of element, in document order
    public static List getElementChildren(Element element) {
        List children = new ArrayList();
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) children.add(nodes.item(i));
        }
        return children;
    }

    // the attribute's value, or null when the element does not have it
    public static String getAttribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    /**
     * An element with child elements becomes a Map of child name to value (a List when a name
     * repeats), with the element's attributes as entries too; an element without children
     * becomes its trimmed text, or null when that is empty.
     */
    public static Object toSimpleValue(Element element) {
        List children = getElementChildren(element);
        if (children.isEmpty()) {
            String text = element.getTextContent();
            text = text == null ? "" : text.trim();
            return text.length() == 0 ? null : text;
        }
        Map map = new LinkedHashMap();
        addAttributesToMap(element, map);
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            DataTools.putCombinedList(map, child.getTagName(), toSimpleValue(child));
        }
        return map;
    }

    public static void addAttributesToMap(Element element, Map map) {
        NamedNodeMap attrs = element.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            map.put(attr.getName(), attr.getValue());
        }
    }

    // "/DataSource/fields/field[2]": the position is given where same-named siblings exist
    public static String getXPath(Element element) {
        StringBuffer path = new StringBuffer();
        for (Node node = element; node instanceof Element; node = node.getParentNode()) {
            String name = ((Element) node).getTagName();
            int index = 0, count = 0;
            Node parent = node.getParentNode();
            if (parent instanceof Element) {
                List siblings = getElementChildren((Element) parent);
                for (int i = 0; i < siblings.size(); i++) {
                    Element sibling = (Element) siblings.get(i);
                    if (!sibling.getTagName().equals(name)) continue;
                    count++;
                    if (sibling == node) index = count;
                }
            }
            path.insert(0, count > 1 ? "/" + name + "[" + index + "]" : "/" + name);
        }
        return path.toString();
    }
}
