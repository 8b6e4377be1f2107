package com.belvenix.taglib;

import java.io.Writer;

/**
 * Writes the script tag of a skin: <skinDir>/load_skin.js, where skinDir defaults to
 * <isomorphic URI>skins/<skin>/ and skin to "Enterprise".
 */
public class LoadSkinTag {

    public static void outputSkin(Writer out, String skin, String skinDir, LoadModulesTag tag) throws Exception {
        if (skin == null) skin = "Enterprise";
        if (skinDir == null) skinDir = tag.getIsomorphicURI() + "skins/" + skin + "/";
        if (!skinDir.endsWith("/")) skinDir += "/";
        out.write("<SCRIPT SRC=" + tag.addVersion(skinDir + "load_skin.js") + "></SCRIPT>\n");
    }

}
