// Stand-in for the unavailable library class com.github.chrisbanes.photoview.PhotoView (the
// zoomable ImageView of the PhotoView library): a plain ImageView, without zooming.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
