/*
 * Holds a single Bitmap, exposed read-only through getBitmap.
 */
package com.norletra.pelak.model;

import android.graphics.Bitmap;

public class BitmapHolder {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }
}
