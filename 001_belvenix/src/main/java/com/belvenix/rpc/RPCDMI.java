package com.belvenix.rpc;

import com.belvenix.application.AppBase;

import java.util.Map;

/**
 * RPC DMI application config.
 */
public class RPCDMI {

    // the definition of <appID>.app.xml (its rpcBindings among it), or null when there is none
    public static Map loadAppConfig(String appID) throws Exception {
        return AppBase.loadAppConfig(appID);
    }

}
