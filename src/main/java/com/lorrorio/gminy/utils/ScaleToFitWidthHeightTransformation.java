/*
 * A Picasso transformation that resizes a bitmap so the chosen side equals mSize and the other
 * side keeps the aspect ratio.
 */
package com.lorrorio.gminy.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ScaleToFitWidthHeightTransformation implements Transformation {
    private int mSize;
    private boolean isHeightScale;

    public ScaleToFitWidthHeightTransformation(int size, boolean isHeightTransformation) {
        this.mSize = size;
        this.isHeightScale = isHeightTransformation;
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public Bitmap transform(Bitmap source) {
        float scaleFactor;
        Bitmap scaled;
        if(isHeightScale) {
            // Example: with size 200 and a 400x300 source in height mode, the factor is 0.667, so
            // the result is round(266.7) = 267 by 200.
            scaleFactor = (float) mSize / source.getHeight();
            scaled = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * scaleFactor),
                    mSize, true);
        } else {
            scaleFactor = (float) mSize / source.getWidth();
            scaled = Bitmap.createScaledBitmap(source,
                    mSize, Math.round(source.getHeight() * scaleFactor), true);
        }

        // Picasso expects the source to be recycled whenever a different bitmap is returned.
        if (scaled != source) {
            source.recycle();
        }

        return scaled;
    }

    @Override
    public String key() {
        // The key includes size and mode so cached results for different settings stay apart.
        return "scaleRespectRatio" + mSize + isHeightScale;
    }
}
