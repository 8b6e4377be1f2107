package com.belvenix.datasource;

import com.belvenix.log.Logger;
import com.belvenix.util.DataTools;
import com.belvenix.xml.XML;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;
import org.w3c.dom.Element;

/**
 * DataSource constraints block is represented as a map of (userType -> value)
 * that represents the constraints to apply to the relevant DataSourceFields being loaded.
 */
public class UserTypeFieldMap extends BasicDataSource {

    private static Logger log = new Logger(UserTypeFieldMap.class.getName());

    public Object toRecord(Object obj, ValidationContext context) throws Exception {
        if (!(obj instanceof Element)) {
            log.warning("Unexpected type passed to Constraints: " + obj.getClass().getName());
            return obj;
        }

        Element e = (Element)obj;
        Map constraintMap = new LinkedMap();  // linked to give predictable ordering

        // The "List" datasource is borrowed from the manager and must be handed back in the
        // finally block, even on error.
        DataSource listDS = DataSourceManager.getDataSource("List");
        try {

            // for each child element of the constraints element, map the
            // constraint's userType or ID attribute to the list built from its children
            List constraints = XML.getElementChildren(e);
            for (Iterator i = constraints.iterator(); i.hasNext(); ) {
                Element constraint = (Element)i.next();
                String userType = XML.getAttribute(constraint, "userType");
                // "ID" is used only when "userType" is absent. Constraints with neither attribute
                // are skipped with a warning.
                if (userType == null) userType = XML.getAttribute(constraint, "ID");
                if (userType == null) {
                    log.warning("Constraint with no 'userType' or 'ID' attribute");
                    continue;
                }

                // If the constraint node has no elements, assume "*"
                Object value = null; 
                List children = XML.getElementChildren(constraint);
                if (children.isEmpty()) {
                    // An empty constraint element becomes the one-item list ["*"].
                    value = DataTools.buildList("*");
                } else {
                    value = (List) listDS.toRecords(constraint);
                }
                // If a userType repeats, the later value replaces the earlier one.
                constraintMap.put(userType, value);
            }
        } finally {
            // This runs on both normal exit and exceptions, so the borrowed datasource is always
            // freed.
            DataSourceManager.freeDataSource(listDS);
        }

        return constraintMap;
        
    }
}
