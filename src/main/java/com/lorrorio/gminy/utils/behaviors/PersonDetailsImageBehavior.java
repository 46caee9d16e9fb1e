/*
 * Moves and resizes a view that tracks an AppBarLayout. On each app bar change it interpolates the
 * child's top margin, width and height between the bounds captured on the first callback and a
 * square twice the action bar height. setup must run before the stored bounds are read. Because
 * setup records only once, every later frame interpolates from that first measured size.
 */
package com.lorrorio.gminy.utils.behaviors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class PersonDetailsImageBehavior extends CoordinatorLayout.Behavior<View> {

    private static final int X = 0;
    private static final int Y = 1;
    private static final int WIDTH = 2;
    private static final int HEIGHT = 3;

    /**
     * Side of the square the view reaches when the bar is fully collapsed.
     */
    private int targetSize;
    private int toolbarHeight;

    /**
     * Array to store the initial bounds of the target view
     */
    private int[] initialBounds;

    public PersonDetailsImageBehavior(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        toolbarHeight = (int) a.getDimension(0, 0);
        a.recycle();
        targetSize = toolbarHeight * 2;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
                                          View dependency) {
        // initialBounds stays null until this first call, so the sizes read below come from the
        // view as first laid out.
        setup(child);
        // Appbar properties.
        AppBarLayout barLayout = (AppBarLayout) dependency;
        int range = barLayout.getTotalScrollRange();
        float fraction = -barLayout.getY() / range;
        // Initial values.
        int initialWidth = initialBounds[WIDTH];
        int initialHeight = initialBounds[HEIGHT];

        CoordinatorLayout.LayoutParams lp =
                (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // The top margin shrinks from one toolbar height when expanded to zero when collapsed.
        lp.topMargin = (int) ((1.0f - fraction) * toolbarHeight);
        // With an initial width of 300, a target of 112 (action bar 56) and a fraction of 0.5, the
        // width becomes 300 + (int)(-94) = 206.
        lp.width = initialWidth + (int) ((targetSize - initialWidth) * fraction);
        lp.height = initialHeight + (int) ((targetSize - initialHeight) * fraction);
        child.setLayoutParams(lp);
        // Returning true reports to CoordinatorLayout that the child's size or position changed.
        return true;
    }

    /**
     * Stores the initial bounds of the target view
     */
    private void setup(View view) {
        if (initialBounds != null) {
            return;
        }
        initialBounds = new int[4];
        initialBounds[X] = (int) view.getX();
        initialBounds[Y] = (int) view.getY();
        initialBounds[WIDTH] = view.getWidth();
        initialBounds[HEIGHT] = view.getHeight();
    }
}
