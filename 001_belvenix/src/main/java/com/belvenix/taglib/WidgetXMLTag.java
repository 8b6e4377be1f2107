package com.belvenix.taglib;

import com.belvenix.io.ISCFile;
import com.belvenix.js.JSTranslater;
import com.belvenix.log.Logger;
import com.belvenix.xml.XML;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.PageContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.SAXException;

/**
 * Parses a component XML file and writes it as JS, with its errors. Each element directly under
 * the root whose name starts with a capital is a component: <ListGrid ID="g" width="300">
 * becomes isc.ListGrid.create({ID:"g",width:300});. Attributes are properties ("true"/"false"
 * booleans, numbers numbers, else strings). A child element is a property: its text, or, when it
 * holds elements, an array of them, each an object of its attributes and child properties, with
 * _constructor set to its name when that starts with a capital. Other root children (e.g. an
 * app's rpcBindings) are not components and are skipped.
 */
public class WidgetXMLTag {

    private static Logger log = new Logger(WidgetXMLTag.class.getName());

    // A file that is no well-formed XML gives a warning in the client log instead of JS.
    public static void parseAndOutputErrors(String fileName, Writer out, PageContext pageContext) throws Exception {
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ISCFile(fileName).getInputStream()).getDocumentElement();
        } catch (SAXException e) {
            log.warn("Parse error in " + fileName, e);
            JSStringTag.outputParseErrors(e, out);
            return;
        }
        for (Iterator i = XML.getElementChildren(root).iterator(); i.hasNext(); ) {
            Element component = (Element)i.next();
            if (!Character.isUpperCase(component.getTagName().charAt(0))) continue;
            out.write("isc." + component.getTagName() + ".create(");
            JSTranslater.get().toJS(toProperties(component, false), out);
            out.write(");\n");
        }
    }

    private static Map toProperties(Element element, boolean withConstructor) {
        Map properties = new LinkedHashMap();
        if (withConstructor) properties.put("_constructor", element.getTagName());
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
            properties.put(attributes.item(i).getNodeName(), toValue(attributes.item(i).getNodeValue()));
        for (Iterator i = XML.getElementChildren(element).iterator(); i.hasNext(); ) {
            Element child = (Element)i.next();
            List items = XML.getElementChildren(child);
            if (items.isEmpty()) {
                properties.put(child.getTagName(), toValue(child.getTextContent().trim()));
                continue;
            }
            List values = new ArrayList();
            for (Iterator j = items.iterator(); j.hasNext(); ) {
                Element item = (Element)j.next();
                values.add(toProperties(item, Character.isUpperCase(item.getTagName().charAt(0))));
            }
            properties.put(child.getTagName(), values);
        }
        return properties;
    }

    private static Object toValue(String text) {
        if (text.equals("true") || text.equals("false")) return Boolean.valueOf(text);
        if (text.matches("-?[0-9]{1,18}")) return Long.valueOf(text);
        if (text.matches("-?[0-9]*\\.[0-9]+")) return Double.valueOf(text);
        return text;
    }

}
