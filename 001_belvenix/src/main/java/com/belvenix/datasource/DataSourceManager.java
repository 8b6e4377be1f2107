package com.belvenix.datasource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands out DataSources by name (null when there is no definition) and takes them back: freed
 * instances wait in a pool per name for the next request. The framework's own DataSources (the
 * schemas definitions are read with) are shared, one instance each.
 */
public class DataSourceManager {

    static Map pools = new HashMap();
    static Map shared = new HashMap();
    // names being loaded; a schema asked for while it loads gets its bootstrap form
    static Set loading = new HashSet();

    public static synchronized DataSource getDataSource(String name) throws Exception {
        if (name == null) return null;
        DataSource ds = (DataSource)shared.get(name);
        if (ds != null) return ds;
        List pool = (List)pools.get(name);
        if (pool != null && !pool.isEmpty()) return (DataSource)pool.remove(pool.size() - 1);
        if (loading.contains(name)) return DataSource.bootstrap(name);
        loading.add(name);
        try {
            ds = DataSource.forName(name);
        } finally {
            loading.remove(name);
        }
        if (ds == null) return null;
        if (ds.framework) shared.put(name, ds);
        else ds.managed = true;
        return ds;
    }

    public static synchronized void free(DataSource ds) {
        if (ds == null || !ds.managed) return;
        List pool = (List)pools.get(ds.getName());
        if (pool == null) pools.put(ds.getName(), pool = new ArrayList());
        if (!pool.contains(ds)) pool.add(ds);
    }

    public static void freeDataSource(DataSource ds) {
        free(ds);
    }

    // drops every pooled and shared DataSource, so definitions are read again
    public static synchronized void restartPoolManager() throws Exception {
        pools.clear();
        shared.clear();
    }

}
