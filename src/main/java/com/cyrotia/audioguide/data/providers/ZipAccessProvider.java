/*
 * Serves resources from the app's APK expansion zip: the constructor opens it for the expansion
 * version reported by AGApplication, and each lookup reads the entry "assets/" + the resource
 * type's sub-path + name.
 */
package com.cyrotia.audioguide.data.providers;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceType;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public class ZipAccessProvider implements IResourceAccessProvider {
    ZipResourceFile zipFile;

    public ZipAccessProvider(Context context) throws IOException {
        // The last argument is the patch version, 0 here; an open failure surfaces as the
        // constructor's IOException.
        zipFile = APKExpansionSupport.getAPKExpansionZipFile(context, AGApplication.getExpansionVersion(), 0);
    }

    @Override
    public FileDescriptor getFileDescriptor(ResourceType resourceType, String name) throws IOException {
        String fileName = "assets/" + resourceType.getSubPath() + name;
        return zipFile.getAssetFileDescriptor(fileName).getFileDescriptor();
    }

    @Override
    public InputStream getInputStream(ResourceType resourceType, String name) throws IOException {
        return zipFile.getInputStream("assets/" + resourceType.getSubPath() + name);
    }

    @Override
    public InputStream getInputStream(ResourceType selectedFrom, String name, ImageView imageView) throws IOException {
        return getInputStream(selectedFrom, name);
    }

    @Override
    public InputStream getInputStream(ResourceType selectedFrom, String name, boolean boolFromRest) throws IOException {
        return zipFile.getInputStream("assets/" + selectedFrom.getSubPath() + name);
    }

    @Override
    public Uri getUri(ResourceType resourceType, String name) {
        return null;
    }
}
