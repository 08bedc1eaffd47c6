package com.cyrotia.audioguide.data.download;

import java.io.File;

class Utils {

    /**
     * Creates the parent folders of a file path.
     */
    static void createFolderForFile(String filePath) {
        File parent = new File(filePath).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }
}
