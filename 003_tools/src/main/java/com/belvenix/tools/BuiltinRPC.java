package com.belvenix.tools;

import com.belvenix.base.Config;
import com.belvenix.datasource.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Admin console RPCs.
 */
public class BuiltinRPC {

    /**
     * The DataSource definitions (<ID>.ds.xml) in the folder config project.datasources names,
     * sorted by ID: each a Map with dsName (the ID) and dsType (its serverType, null for none).
     */
    public static List getDefinedDataSourcesAsList() throws Exception {
        List list = new ArrayList();
        String folder = Config.getGlobal().getPath("project.datasources");
        String[] files = folder == null ? null : new File(folder).list();
        if (files == null) return list;
        Arrays.sort(files);
        for (int i = 0; i < files.length; i++) {
            if (!files[i].endsWith(".ds.xml")) continue;
            String dsName = files[i].substring(0, files[i].length() - ".ds.xml".length());
            DataSource ds = DataSource.forName(dsName);
            Map dsDef = new LinkedHashMap();
            dsDef.put("dsName", dsName);
            dsDef.put("dsType", ds == null ? null : ds.getType());
            list.add(dsDef);
        }
        return list;
    }

}
