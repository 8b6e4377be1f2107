package com.belvenix.log;

/**
 * The framework's logger: a thin layer over a log4j category. The two-argument forms take a
 * Throwable, which log4j prints with its stack trace, or any other object, which is appended to
 * the message.
 */
public class Logger {

    public static Logger global = new Logger("global");

    private org.apache.log4j.Logger log;

    public Logger(String category) {
        log = org.apache.log4j.Logger.getLogger(category);
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public void debug(Object message) {
        log.debug(message);
    }

    public void debug(Object message, Object detail) {
        if (detail instanceof Throwable) log.debug(message, (Throwable) detail);
        else if (log.isDebugEnabled()) log.debug(join(message, detail));
    }

    public void info(Object message) {
        log.info(message);
    }

    public void info(Object message, Object detail) {
        if (detail instanceof Throwable) log.info(message, (Throwable) detail);
        else if (log.isInfoEnabled()) log.info(join(message, detail));
    }

    public void warn(Object message) {
        if (message instanceof Throwable) log.warn(message, (Throwable) message);
        else log.warn(message);
    }

    public void warn(Object message, Object detail) {
        if (detail instanceof Throwable) log.warn(message, (Throwable) detail);
        else log.warn(join(message, detail));
    }

    public void warning(Object message) {
        warn(message);
    }

    public void error(Object message) {
        if (message instanceof Throwable) log.error(message, (Throwable) message);
        else log.error(message);
    }

    public void error(Object message, Object detail) {
        if (detail instanceof Throwable) log.error(message, (Throwable) detail);
        else log.error(join(message, detail));
    }

    // "label" and "value" give "label value"
    private static String join(Object message, Object detail) {
        return String.valueOf(message) + " " + String.valueOf(detail);
    }
}
