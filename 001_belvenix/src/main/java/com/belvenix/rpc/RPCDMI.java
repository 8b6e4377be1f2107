package com.belvenix.rpc;

import java.util.Map;

/**
 * RPC DMI application config.
 */
public class RPCDMI {

    // SKELETON
    public static Map loadAppConfig(String appID) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
