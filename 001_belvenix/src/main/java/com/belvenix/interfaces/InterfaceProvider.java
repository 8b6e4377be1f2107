/*
 * Returns a new instance of the class named by the global config key interfaces.<Name>, built
 * through its no-argument constructor.
 */
package com.belvenix.interfaces;

import com.belvenix.base.Config;
import com.belvenix.base.Reflection;

/**
 * Instantiates the class configured for an interface name: config key interfaces.<Name>.
 */
public class InterfaceProvider {

    public static Object load(String interfaceName) throws Exception {
        String className = Config.getGlobal().getString("interfaces." + interfaceName);
        if (className == null || className.trim().length() == 0) {
            throw new Exception("No implementation of " + interfaceName + " configured: set interfaces." + interfaceName + " in server.properties");
        }
        // Nothing is cached: each call builds a fresh instance, and trimming keeps stray spaces in
        // the config value from breaking the class lookup.
        return Reflection.classForName(className.trim()).getDeclaredConstructor().newInstance();
    }

}
