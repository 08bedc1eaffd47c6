/*
 * Stand-in for the Play APK-expansion zip library's
 * com.android.vending.expansion.zipfile.ZipResourceFile (not served by any registry): reads
 * entries of one or more zip files by path, entries of later (patch) files overriding earlier
 * ones.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private final HashMap<String, ZipFile> entryFiles = new HashMap<>();

    public ZipResourceFile(String zipFileName) throws IOException {
        addPatchFile(zipFileName);
    }

    void addPatchFile(String zipFileName) throws IOException {
        ZipFile zip = new ZipFile(zipFileName);
        java.util.Enumeration<? extends ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            entryFiles.put(entries.nextElement().getName(), zip);
        }
    }

    /**
     * Null when there is no entry of that path.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipFile zip = entryFiles.get(assetPath);
        return zip == null ? null : zip.getInputStream(zip.getEntry(assetPath));
    }

    /**
     * A descriptor over the entry's content (copied out of the zip into a temporary file), or
     * null when there is no entry of that path.
     */
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        try (InputStream in = getInputStream(assetPath)) {
            if (in == null) {
                return null;
            }
            File tmp = File.createTempFile("zipentry", null);
            tmp.deleteOnExit();
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(tmp, ParcelFileDescriptor.MODE_READ_ONLY), 0, tmp.length());
        } catch (IOException e) {
            return null;
        }
    }
}
