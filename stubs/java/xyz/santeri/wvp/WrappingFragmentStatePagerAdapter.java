// Stand-in for the unavailable library class xyz.santeri.wvp.WrappingFragmentStatePagerAdapter: a
// FragmentStatePagerAdapter that tells its WrappingViewPager which page is shown.
package xyz.santeri.wvp;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class WrappingFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private int mCurrentPosition = -1;

    public WrappingFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        View view = ((Fragment) object).getView();
        // The page's view exists only once its fragment is added; until then the next call retries.
        if (position != mCurrentPosition && view != null && container instanceof WrappingViewPager) {
            mCurrentPosition = position;
            ((WrappingViewPager) container).onPageChanged(view);
        }
    }
}
