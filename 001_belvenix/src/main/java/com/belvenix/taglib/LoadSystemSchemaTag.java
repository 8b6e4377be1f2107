/*
 * Writes each framework DataSource in the fixed list as a JS statement ending in ';', fetching it
 * from DataSourceManager and freeing it afterwards.
 */
package com.belvenix.taglib;

import com.belvenix.datasource.DataSource;
import com.belvenix.datasource.DataSourceManager;
import com.belvenix.js.JSTranslater;

import java.io.Writer;

/**
 * Writes the framework DataSources as JS.
 */
public class LoadSystemSchemaTag {

    // the framework's own DataSources: the schemas DataSource definitions are read with
    static String[] frameworkDataSources = {"DataSource", "DataSourceField", "OperationBinding",
        "ServerObject", "Validator", "Mail", "Criterion", "List", "Object"};

    public static void loadFrameworkDataSources(Writer out) throws Exception {
        for (int i = 0; i < frameworkDataSources.length; i++) {
            DataSource ds = DataSourceManager.getDataSource(frameworkDataSources[i]);
            // A missing one aborts with an exception, and the DataSources before it in the list
            // stay written to out.
            if (ds == null) throw new Exception("Framework DataSource " + frameworkDataSources[i] + " not found");
            JSTranslater.get().toJS(ds, out);
            out.write(";\n");
            // Paired with getDataSource above, once the JS is written.
            DataSourceManager.free(ds);
        }
    }

}
