package com.belvenix.taglib;

/**
 * Base of the tags whose output can be virtualized.
 */
public class VirtualTag extends BaseTag {

    public boolean virtualize; // SKELETON

    // SKELETON
    public VirtualTag() {
    }

    // SKELETON
    public int virtualizeTag(String name, String ID) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
