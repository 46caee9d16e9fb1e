/*
 * ACTION_DOWN fires one click at once through mRepeat, which then reposts itself on the Handler
 * every mInterval milliseconds. ACTION_UP or ACTION_CANCEL removes the pending post, which ends
 * the chain. mTouchedView carries the touched view from onTouch to the Runnable. Any other action,
 * such as a move, returns false.
 */
package com.lorrorio.gminy.utils;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls the click listener when the view is touched, then again every interval milliseconds
 * while it stays held.
 */
public class OnTouchHoldListener implements View.OnTouchListener {

    /**
     * new Handler() binds to the looper of the thread that builds the listener, so it must be
     * built on a thread with a looper, such as the main thread.
     */
    private final Handler mHandler = new Handler();
    private final int mInterval;
    private final View.OnClickListener mClickListener;
    private View mTouchedView;

    private final Runnable mRepeat = new Runnable() {
        @Override
        public void run() {
            mClickListener.onClick(mTouchedView);
            mHandler.postDelayed(this, mInterval);
        }
    };

    public OnTouchHoldListener(int interval, View.OnClickListener clickListener) {
        mInterval = interval;
        mClickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pending repeat is removed first, so a second down cannot start a second chain
                // of clicks running alongside the first.
                mHandler.removeCallbacks(mRepeat);
                mTouchedView = view;
                view.setPressed(true);
                // Running the Runnable directly gives the immediate first click, and it posts the
                // next repeat itself.
                mRepeat.run();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mRepeat);
                view.setPressed(false);
                return true;
        }
        return false;
    }
}
