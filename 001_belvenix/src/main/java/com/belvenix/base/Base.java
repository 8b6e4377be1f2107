package com.belvenix.base;

/**
 * Superclass of the framework classes that read the server configuration through the static
 * field config, which is the global Config.
 */
public class Base {

    public static Config config = Config.getGlobal();
}
