/*
 * Every caller gets the same process-wide ImageLoader. The first call configures it, and later
 * calls return it untouched. The method is synchronized so two threads cannot both see it
 * uninitialised and both call init.
 */
package com.lorrorio.gminy.utils;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The Universal Image Loader singleton, initialised on first use. Images are cached in memory
 * and on disk.
 */
public class ImageLoaderHelper {

    public static synchronized ImageLoader getImageLoaderInstance(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // The application context is passed, so the long-lived loader does not keep the
            // caller's activity reachable.
            imageLoader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
        return imageLoader;
    }
}
