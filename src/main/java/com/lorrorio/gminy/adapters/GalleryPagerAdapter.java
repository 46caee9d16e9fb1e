/*
 * Gives a view pager one gallery fragment per image. Each page's fragment is built from the image
 * at that index, its position and the total count, and the pager asks only for indexes below
 * getCount.
 */
package com.lorrorio.gminy.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorrorio.gminy.activities.details.FragmentGalleryImage;
import com.lorrorio.gminy.data.models.Image;

public class GalleryPagerAdapter extends FragmentPagerAdapter {

    private final Image[] images;

    public GalleryPagerAdapter(FragmentManager fragmentManager, Image[] images) {
        super(fragmentManager);
        this.images = images;
    }


    private int mCurrentPosition = -1;

    @Override
    public Fragment getItem(int position) {
        return FragmentGalleryImage.getInstance(images[position], position, getCount());
    }

    @Override
    public int getCount() {
        // A null array gives zero pages, so getItem is never asked for an index.
        return images != null ? images.length : 0;
    }
}
