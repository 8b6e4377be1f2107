package com.belvenix.base;

import com.belvenix.log.Logger;

import java.util.Map;
import java.util.WeakHashMap;

import javax.servlet.ServletContext;

/**
 * Start-up work for a web application: on the first call for a servlet context, records that
 * context's web root under the config key "webRoot", unless the configuration names one.
 */
public class Init {

    private static Logger log = new Logger(Init.class.getName());
    private static Map initialized = new WeakHashMap();

    public static synchronized void go(ServletContext context) {
        if (context == null || initialized.containsKey(context)) return;
        initialized.put(context, Boolean.TRUE);
        Config config = Config.getGlobal();
        String realPath = context.getRealPath("/");
        if (config.get("webRoot") == null && realPath != null) {
            config.put("webRoot", realPath);
            log.info("webRoot: " + realPath);
        }
    }
}
