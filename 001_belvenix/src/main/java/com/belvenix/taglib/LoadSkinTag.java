package com.belvenix.taglib;

import java.io.Writer;

/**
 * Writes the script tags of a skin.
 */
public class LoadSkinTag {

    // SKELETON
    public static void outputSkin(Writer out, String skin, String skinDir, BaseTag tag) throws Exception {
        throw new UnsupportedOperationException("SKELETON");
    }

}
