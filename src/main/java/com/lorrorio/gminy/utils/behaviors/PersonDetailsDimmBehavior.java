/*
 * Sizes the dependent child from the app bar's scroll position while keeping the inherited
 * scrolling-view placement from the superclass. The constructor fixes the maximum height once,
 * from the theme's action bar size.
 */
package com.lorrorio.gminy.utils.behaviors;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/**
 * Grows the child's height with the collapse fraction of the app bar.
 */
public class PersonDetailsDimmBehavior extends AppBarLayout.ScrollingViewBehavior {

    private int maxSize;

    public PersonDetailsDimmBehavior(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme()
                .obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        int toolbarHeight = (int) a.getDimension(0, 0);
        a.recycle();
        // For example, a 56 px action bar gives a maximum height of 84 px.
        maxSize = (int) (toolbarHeight * 1.5f);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child,
                                          View dependency) {
        boolean result = super.onDependentViewChanged(parent, child, dependency);
        AppBarLayout barLayout = (AppBarLayout) dependency;
        int range = barLayout.getTotalScrollRange();
        // getY is zero when the bar is expanded and minus the scroll range when it is fully
        // collapsed, so the fraction runs from 0 to 1; at y -28 with range 56 it is 0.5, giving a
        // height of 42 out of 84.
        float fraction = -barLayout.getY() / range;
        child.getLayoutParams().height = (int) (maxSize * fraction);
        return result;
    }

}
