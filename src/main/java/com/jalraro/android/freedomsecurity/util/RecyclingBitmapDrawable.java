/*
 * Drawable that counts how many views display it and recycles its bitmap when that count falls to
 * zero after at least one display. Views must pair each setIsDisplayed(true) with a
 * setIsDisplayed(false).
 */
package com.jalraro.android.freedomsecurity.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * BitmapDrawable that recycles its bitmap once it has been displayed and no view displays it any
 * more. Views report their use through setIsDisplayed.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private int displayCount = 0;
    /**
     * Keeps a drawable that was never shown from being recycled by an early release.
     */
    private boolean hasBeenDisplayed = false;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * @param isDisplayed true when a view starts showing this drawable, false when it stops
     */
    public synchronized void setIsDisplayed(boolean isDisplayed) {
        if (isDisplayed) {
            displayCount++;
            hasBeenDisplayed = true;
        } else {
            displayCount--;
        }

        Bitmap bitmap = getBitmap();
        // Example: shown in two views, the count reaches 2. The two releases take it to 1, then 0,
        // and the bitmap is recycled at 0. A release before any display takes the count to -1 but
        // recycles nothing.
        if (displayCount <= 0 && hasBeenDisplayed && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
