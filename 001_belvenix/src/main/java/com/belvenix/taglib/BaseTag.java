package com.belvenix.taglib;

import com.belvenix.base.Config;
import com.belvenix.base.Init;
import com.belvenix.log.Logger;

import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Provides a log property and convenience methods
 */
public abstract class BaseTag extends BodyTagSupport {
    protected static Config config;
    protected static Logger staticLog;
    protected static String webRoot;
    public Logger log;  // per-instance logger, category based on class of instance

    /**
     * Runs Init.go on every call and refreshes the shared static config and webRoot. log is
     * rebuilt for each instance. staticLog is created only once, by the first tag to initialise.
     */
    public void init() {
        Init.go(pageContext.getServletConfig().getServletContext());
        config = Config.getGlobal();
        webRoot = config.getPath("webRoot");
        log = new Logger(getClass().getName());
        if (staticLog == null) staticLog = new Logger(BaseTag.class.getName());
    }

    // "runat" is not supported; the setter accepts and ignores the attribute.
    public void setRunat(String runat) {
    }

    public String getRunat() {
        return "NOT SUPPORTED";
    }
}
