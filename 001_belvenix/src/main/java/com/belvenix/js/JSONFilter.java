package com.belvenix.js;

import java.util.List;

/**
 * Data that is written out with only the listed columns of each record.
 */
public class JSONFilter {

    // SKELETON
    public JSONFilter(Object data, List outputColumns) {
        throw new UnsupportedOperationException("SKELETON");
    }

}
