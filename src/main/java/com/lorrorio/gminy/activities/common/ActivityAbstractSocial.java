/*
 * Adds a receiver for like results to ActivityBase, for screens whose rows use
 * SocialListAdapter.SocialListInteraction. It registers mLikesReceiver on each resume and
 * unregisters it on pause. Stored-like notices go to the onLikesChanged hook, which subclasses may
 * override, and a failed content like shows a message. Favourite checks for the rows go straight
 * to the database.
 */
package com.lorrorio.gminy.activities.common;

import android.content.Context;
import android.os.Build;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.SocialListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;

/**
 * Base of the lists whose rows carry the social bar: favourites, likes and comments of each row.
 */
public abstract class ActivityAbstractSocial extends ActivityBase implements SocialListAdapter.SocialListInteraction {

    /**
     * Own instance, apart from the mReceiver fields the subclasses declare.
     */
    private ConnectionBroadcastReceiver mLikesReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onLikesChanged(long actionId) {
            super.onLikesChanged(actionId);
            // Forwards to the outer hook, which subclasses override to query their rows again.
            ActivityAbstractSocial.this.onLikesChanged();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            // Only failed content likes show a message here; every other action goes to the
            // superclass unchanged.
            if (action.equals("com.lorrorio.gminy.like_dislike_content_result")) {
                if (error != null && error.length() > 0) {
                    showMessage(error);
                } else {
                    showMessage(R.string.error_sending_data);
                }
            }
            return super.onOperationFailed(action, actionId, resultCode, error);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLikesReceiver, mLikesReceiver.getLikesChangedIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLikesReceiver, mLikesReceiver.getLikesChangedIntentFilter());
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the registration made in onResume.
        unregisterReceiver(mLikesReceiver);
        super.onPause();
    }

    @Override
    public boolean isInFavourites(long id, String content_type) {
        // The database takes the type first, the reverse of this method's argument order.
        return mDb.isInFavourites(content_type, id);
    }

    /**
     * Called after the server's like counts were stored.
     */
    protected void onLikesChanged() {
    }
}
