package com.lorrorio.gminy.activities.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.SocialListAdapter;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;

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
            ActivityAbstractSocial.this.onLikesChanged();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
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
        unregisterReceiver(mLikesReceiver);
        super.onPause();
    }

    @Override
    public boolean isInFavourites(long id, String content_type) {
        return mDb.isInFavourites(content_type, id);
    }

    /**
     * The row's favourite icon calls this in both states, so it toggles.
     */
    @Override
    public void addToFavourites(long id, String content_type) {
        boolean isFavourite = !isInFavourites(id, content_type);
        if (isFavourite) {
            mDb.addToFavourites(content_type, id);
        } else {
            mDb.removeFromFavourites(content_type, id);
        }
        changeFavouritesIcon(isFavourite);
    }

    @Override
    public void likeDislikeContent(long id, String content_type, boolean roleLike) {
        if (!isSignedIn()) {
            showSignInMessage();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.like_dislike_content_action");
        intent.putExtra("param_object_id", id);
        intent.putExtra("param_object_type", content_type);
        intent.putExtra("param_like", roleLike);
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    @Override
    public void openComments(long id, String content_type) {
        Intent intent = new Intent(this, ActivityCommentsList.class);
        intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_ID, id);
        intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_TYPE, content_type);
        startActivity(intent);
    }

    /**
     * Called after the server's like counts were stored.
     */
    protected void onLikesChanged() {
    }

    protected void changeFavouritesIcon(boolean isFavourite) {
    }
}
