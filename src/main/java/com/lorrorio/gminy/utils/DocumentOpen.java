package com.lorrorio.gminy.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.lorrorio.gminy.R;

/**
 * Opens a file's URL in an app that can view it. type is the file extension ("pdf", "jpg"...);
 * an unknown type leaves the choice to the URL alone.
 */
public class DocumentOpen {

    public static void open(Context context, String type, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mimeType = type != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(type.toLowerCase()) : null;
        if (mimeType != null) {
            intent.setDataAndType(Uri.parse(url), mimeType);
        } else {
            intent.setData(Uri.parse(url));
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_to_handle_intent, Toast.LENGTH_LONG).show();
        }
    }
}
