/*
 * Turns a bitmap into a circular image whose width and height both equal the radius argument.
 * toCircle first gets a square of that side: a mutable copy when the source already has that exact
 * size, otherwise a centred crop scaled by cropScaleSquare. It then paints a circle on a
 * transparent ARGB_8888 canvas and draws the square over it with SRC_IN, so only pixels inside the
 * circle remain. Intermediate bitmaps are recycled before returning.
 */
package com.cyrotia.audioguide.ui.adapters.hotels;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public final class CircleBitmaps {

    /**
     * Despite its name, radius is the side of the returned square. Example: a 100x300 source with
     * radius 200 crops the 100x100 square at y=100 and stretches it to 200x200. With ratioCrop, a
     * 1000x800 source and radius 100 has a short side of 800, which is above 5*100, so a 480
     * square is cut at (260,160).
     */
    private static Bitmap cropScaleSquare(Bitmap source, int radius, boolean ratioCrop) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap croppedBitmap = null;
        Bitmap scaledBitmap;

        // The source is smaller than the target in both directions, so the whole source is
        // stretched and its aspect ratio is not kept.
        if (radius > width && radius > height) {
            scaledBitmap = Bitmap.createScaledBitmap(source, radius, radius, false);
        } else {
            int cropSize;
            if (radius > width) {
                cropSize = width;
                croppedBitmap = Bitmap.createBitmap(source, 0, height / 2 - cropSize / 2, cropSize, cropSize);
            } else if (radius > height) {
                cropSize = height;
                croppedBitmap = Bitmap.createBitmap(source, width / 2 - cropSize / 2, 0, cropSize, cropSize);
            } else {
                cropSize = Math.min(width, height);

                if (ratioCrop) {
                    if (cropSize > radius * 5) {
                        cropSize = (int) (cropSize * 0.6f);
                    } else if (cropSize <= radius * 2) {
                        cropSize = cropSize - 1;
                    } else {
                        cropSize = (int) (cropSize * 0.8f);
                    }
                } else {
                    cropSize = cropSize - 1;
                }

                croppedBitmap = Bitmap.createBitmap(source, width / 2 - cropSize / 2, height / 2 - cropSize / 2, cropSize, cropSize);
            }

            scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, radius, radius, false);
        }

        // createScaledBitmap may hand back the cropped bitmap itself when no scaling is needed
        if (croppedBitmap != null && croppedBitmap != scaledBitmap) croppedBitmap.recycle();

        return scaledBitmap;
    }

    public static Bitmap toCircle(Bitmap source, int radius, boolean ratioCrop, boolean shiftCenter) {
        boolean absoluteScale = source.getWidth() == radius && source.getHeight() == radius;

        Bitmap scaledBitmap = absoluteScale ? source.copy(source.getConfig(), true) : cropScaleSquare(source, radius, ratioCrop);

        int w = scaledBitmap.getWidth(), h = scaledBitmap.getHeight();

        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawARGB(0, 0, 0, 0);

        // The circle acts as a mask: with SRC_IN the square's pixels survive only where the circle
        // was painted, leaving the corners transparent.
        paint.setColor(0xFFBAB399);
        if (shiftCenter)
            canvas.drawCircle(w / 2 + 0.7f, h / 2 + 0.7f, scaledBitmap.getWidth() / 2 + 0.1f, paint);
        else
            canvas.drawCircle(w / 2, h / 2, scaledBitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, rect, rect, paint);
        // The intermediate square is recycled once it has been drawn; in the exact-size case this
        // is the copy made above.
        scaledBitmap.recycle();
        return output;
    }
}
