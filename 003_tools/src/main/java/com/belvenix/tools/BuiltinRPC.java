package com.belvenix.tools;

import java.util.List;

/**
 * Admin console RPCs.
 */
public class BuiltinRPC {

    // SKELETON
    public static List getDefinedDataSourcesAsList() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
