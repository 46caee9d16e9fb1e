package com.lorrorio.gminy.utils;

import android.content.ActivityNotFoundException;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.lorrorio.gminy.R;

/**
 * A LinkMovementMethod whose link taps do not crash when no app can open the link: the message
 * no_app_to_handle_intent is shown instead.
 */
public class SafeLinkMovementMethod extends LinkMovementMethod {

    private static SafeLinkMovementMethod sInstance;

    public static MovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new SafeLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        try {
            return super.onTouchEvent(widget, buffer, event);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(widget.getContext(), R.string.no_app_to_handle_intent, Toast.LENGTH_LONG).show();
            return true;
        }
    }
}
