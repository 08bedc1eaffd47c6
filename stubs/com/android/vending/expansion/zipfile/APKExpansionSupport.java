/*
 * Stand-in for the Play APK-expansion zip library's
 * com.android.vending.expansion.zipfile.APKExpansionSupport (not served by any registry): finds
 * the app's main (and optional patch) expansion file "main.<version>.<package>.obb" in the OBB
 * folder and opens it as a ZipResourceFile.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    /**
     * Returns null when no expansion file exists; a patch version of 0 means no patch file.
     */
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        File obbDir = ctx.getObbDir();
        String packageName = ctx.getPackageName();
        ZipResourceFile result = null;
        if (mainVersion > 0) {
            File main = new File(obbDir, "main." + mainVersion + "." + packageName + ".obb");
            if (main.isFile()) {
                result = new ZipResourceFile(main.getPath());
            }
        }
        if (patchVersion > 0) {
            File patch = new File(obbDir, "patch." + patchVersion + "." + packageName + ".obb");
            if (patch.isFile()) {
                if (result == null) {
                    result = new ZipResourceFile(patch.getPath());
                } else {
                    result.addPatchFile(patch.getPath());
                }
            }
        }
        return result;
    }
}
