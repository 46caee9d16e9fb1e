// Stand-in for the unavailable library class xyz.santeri.wvp.WrappingViewPager: a ViewPager whose
// wrap_content height follows the page shown, which WrappingFragmentStatePagerAdapter reports; with
// any other adapter the pager finds that page itself.
package xyz.santeri.wvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class WrappingViewPager extends ViewPager {

    private View mCurrentView;

    public WrappingViewPager(Context context) {
        super(context);
    }

    public WrappingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void onPageChanged(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        // At rest, the page shown is the child laid out where the pager is scrolled to.
        if (offsetPixels == 0 && !(getAdapter() instanceof WrappingFragmentStatePagerAdapter)) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mCurrentView && child.getLeft() - getPaddingLeft() == getScrollX()) {
                    mCurrentView = child;
                    // This runs during layout, so the new height is measured in a pass of its own.
                    post(this::requestLayout);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lays out the pages and so reports the current one.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mCurrentView != null && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mCurrentView.getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }
}
