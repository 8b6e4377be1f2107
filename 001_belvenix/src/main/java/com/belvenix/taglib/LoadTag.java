package com.belvenix.taglib;

/**
 * Base of the tags that load framework files.
 */
public class LoadTag extends BaseTag {

    // SKELETON
    public LoadTag() {
    }

    // SKELETON
    public String getIsomorphicURI() throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
