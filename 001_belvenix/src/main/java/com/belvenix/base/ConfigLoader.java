package com.belvenix.base;

/**
 * Names the server configuration: a properties file found on the class path, which
 * Config.getGlobal loads and Config.persistProperty and friends rewrite.
 */
public class ConfigLoader {

    public static String server = "server.properties";
}
