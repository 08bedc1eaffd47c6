/*
 * Stand-in for vtm-android's org.oscim.android.canvas.AndroidBitmap (the served jar is left off
 * the class path, as its MapView needs the native vtm-jni): an Android Bitmap as a VTM bitmap,
 * e.g. the image of a map marker. Uploading to an OpenGL texture is the renderer's part and does
 * nothing here.
 */
package org.oscim.android.canvas;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import org.oscim.backend.canvas.Bitmap;

import java.io.ByteArrayOutputStream;

public class AndroidBitmap implements Bitmap {

    public android.graphics.Bitmap mBitmap;

    public AndroidBitmap(android.graphics.Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Draws the drawable at its intrinsic size (1 px where it has none). */
    public static AndroidBitmap fromDrawable(Drawable drawable) {
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return new AndroidBitmap(bitmap);
    }

    @Override
    public int getWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return mBitmap.getHeight();
    }

    @Override
    public void recycle() {
        mBitmap.recycle();
    }

    @Override
    public int[] getPixels() {
        int[] pixels = new int[getWidth() * getHeight()];
        mBitmap.getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
        return pixels;
    }

    @Override
    public void eraseColor(int color) {
        mBitmap.eraseColor(color);
    }

    @Override
    public void uploadToTexture(boolean replace) {
    }

    @Override
    public boolean isValid() {
        return mBitmap != null && !mBitmap.isRecycled();
    }

    @Override
    public byte[] getPngEncodedData() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mBitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Override
    public void scaleTo(int width, int height) {
        mBitmap = android.graphics.Bitmap.createScaledBitmap(mBitmap, width, height, true);
    }
}
