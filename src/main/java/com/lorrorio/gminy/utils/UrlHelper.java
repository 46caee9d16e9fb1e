package com.lorrorio.gminy.utils;

import android.content.Context;

import com.lorrorio.gminy.R;

/**
 * The API base URL is the string resource api_url; it ends with "/" and must be https.
 */
public class UrlHelper {

    public static String getApiUrl(Context context) {
        return context.getString(R.string.api_url);
    }
}
