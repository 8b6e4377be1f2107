package com.belvenix.naming;

import java.util.Map;

/**
 * Mail exchanger lookup.
 */
public class DNS {

    // SKELETON
    public static Map mxMapForList(String hostList) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
