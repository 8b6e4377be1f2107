package com.belvenix.interfaces;

/**
 * Instantiates the class configured for an interface name.
 */
public class InterfaceProvider {

    // SKELETON
    public static Object load(String interfaceName) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
