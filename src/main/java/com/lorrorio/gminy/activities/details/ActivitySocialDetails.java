/*
 * Base of the detail screens that have a social bar and contact rows. onResume registers the likes
 * receiver and then calls the subclass's initializeContent, which loads the object and calls
 * initializeSocialContent to bind the counts and click handlers. A like change or a finished
 * download binds the content again. The content receiver is registered only when a subclass asks
 * for it; a flag makes registering and unregistering repeatable, and onDestroy removes it at the
 * latest. The phone, mail, address and plain contact rows all go through initActionTextView, which
 * hides a row whose text is empty.
 */
package com.lorrorio.gminy.activities.details;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBaseRadio;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;

/**
 * Base of the detail screens with the social bar (favourite, likes, comments, share) and contact
 * rows. The content is bound by initializeContent on every resume and again after its download or a
 * like; the subclasses register the download receiver with registerContentReceiver.
 */
public abstract class ActivitySocialDetails extends ActivityBaseRadio {

    protected long mCategoryId;
    /**
     * True only between a registration and its unregistration. Calling unregisterReceiver for a
     * receiver that is not registered throws, so both methods check this flag first.
     */
    private boolean mContentReceiverRegistered;

    /**
     * Own instances, apart from the mReceiver fields of ActivityBaseRadio and the subclasses.
     */
    private ConnectionBroadcastReceiver mContentReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onModuleOrCategoryContentsDownloaded(long actionId) {
            super.onModuleOrCategoryContentsDownloaded(actionId);
            hideProgressWheel();
            initializeContent();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            // Only category-content failures open the download-error dialog; every failure still
            // passes to the base handler.
            if (action.equals("com.lorrorio.gminy.get_category_contents_result")) {
                dataDownloadError(error);
            }
            return super.onOperationFailed(action, actionId, resultCode, error);
        }
    };

    /**
     * Registered for the resumed period only, in onResume and onPause.
     */
    private ConnectionBroadcastReceiver mLikesReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onLikesChanged(long actionId) {
            super.onLikesChanged(actionId);
            initializeContent();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            if (action.equals("com.lorrorio.gminy.like_dislike_content_result")) {
                // A non-empty server error is shown as is; otherwise the generic sending-error
                // string is shown.
                if (error != null && error.length() > 0) {
                    showMessage(error);
                } else {
                    showMessage(R.string.error_sending_data);
                }
            }
            return super.onOperationFailed(action, actionId, resultCode, error);
        }
    };

    /**
     * Id of the shown object. Together with getObjectType it keys favourites, likes and comments.
     */
    protected abstract long getObjectId();

    /**
     * Type name of the content, as used for favourites, likes and comments, e.g. "NEWS".
     */
    protected abstract String getObjectType();

    /**
     * Reads the content from the database and binds it; asks for a download when it is missing.
     */
    protected abstract void initializeContent();

    /**
     * The shown content, or null before it is loaded.
     */
    protected abstract SocialContent getGminyShareContent();

    @Override
    protected void onResume() {
        super.onResume();
        // The likes receiver is registered before initializeContent runs, so a change that
        // completes during binding still causes a rebind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mLikesReceiver, mLikesReceiver.getLikesChangedIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mLikesReceiver, mLikesReceiver.getLikesChangedIntentFilter());
        }
        initializeContent();
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors onResume, which registers after
        // super.onResume.
        unregisterReceiver(mLikesReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Some screens register the content receiver without ever unregistering it.
        unregisterContentReceiver();
        // unregisterContentReceiver does nothing when the flag is already cleared, so a subclass
        // that unregistered in onPause is not affected.
        super.onDestroy();
    }

    /**
     * May be called more than once; a second call while registered does nothing.
     */
    protected void registerContentReceiver() {
        // For example, a subclass calling this on each resume registers only once until
        // unregisterContentReceiver runs.
        if (mContentReceiverRegistered) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mContentReceiver, mContentReceiver.getDownloadModuleOrCategoryContentIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mContentReceiver, mContentReceiver.getDownloadModuleOrCategoryContentIntentFilter());
        }
        mContentReceiverRegistered = true;
    }

    protected void unregisterContentReceiver() {
        if (mContentReceiverRegistered) {
            unregisterReceiver(mContentReceiver);
            mContentReceiverRegistered = false;
        }
    }

    protected void dataDownloadError(String error) {
        // Hides the wheel shown for the download and opens the offline dialog with the generic
        // download-error string.
        hideProgressWheel();
        offlineMessageDialog(R.string.download_data_error);
    }

    protected long getCategoryId() {
        // Category id from the "category_id" extra, or 0 when it is absent.
        return getIntent().getLongExtra("category_id", 0);
    }

    /**
     * The header image shows under the status bar.
     */
    protected void setTranslucentStatusBar(Window window) {
        // FLAG_TRANSLUCENT_STATUS lets the window content draw behind the status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    // *********************
    // region social bar
    // *********************

    protected void initializeSocialContent(SocialContent content) {
        // The favourite state is read from the database on each bind.
        changeFavouritesIcon(mDb.isInFavourites(getObjectType(), getObjectId()));
        // The listeners are set again on each bind and call getObjectId and getObjectType when
        // tapped.
        findViewById(R.id.social_IMG_favourite).setOnClickListener(v -> addToFavourites(getObjectId(), getObjectType()));

        TextView tvLikes = findViewById(R.id.social_TV_likes_count);
        tvLikes.setText(String.valueOf(content.likes));
        // true sends a like and false a dislike. The outcome returns through mLikesReceiver, which
        // binds the new counts.
        tvLikes.setOnClickListener(v -> likeDislikeContent(getObjectId(), getObjectType(), true));
        TextView tvDislikes = findViewById(R.id.social_TV_dislikes_count);
        tvDislikes.setText(String.valueOf(content.dislikes));
        tvDislikes.setOnClickListener(v -> likeDislikeContent(getObjectId(), getObjectType(), false));

        ((TextView) findViewById(R.id.social_TV_comments_count)).setText(String.valueOf(content.comments));
        findViewById(R.id.social_FL_comments_count).setOnClickListener(v -> openComments(getObjectId(), getObjectType()));

        findViewById(R.id.social_IMG_share).setOnClickListener(v -> share());
    }

    @Override
    protected void changeFavouritesIcon(boolean isFavourite) {
        ImageView imgFavourite = findViewById(R.id.social_IMG_favourite);
        imgFavourite.setImageResource(isFavourite ? R.drawable.love_full : R.drawable.love);
    }

    /**
     * Share chooser with the title, the text without HTML and the link of the content's image.
     */
    private void share() {
        // Returns early when nothing is loaded yet.
        SocialContent content = getGminyShareContent();
        if (content == null) {
            return;
        }
        // Example: title "T", description "<p>a</p>" and image "u" give "T\n\na\n\nu". When the
        // image is missing, the final trim removes the trailing blank lines.
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(content.getShareTitle())) {
            text.append(content.getShareTitle()).append("\n\n");
        }
        if (!TextUtils.isEmpty(content.getShareDescription())) {
            text.append(Html.fromHtml(content.getShareDescription()).toString().trim()).append("\n\n");
        }
        if (!TextUtils.isEmpty(content.getShareImage())) {
            text.append(content.getShareImage());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getShareTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString().trim());
        // The share title is used both as the message subject and as the chooser title.
        startActivity(Intent.createChooser(intent, content.getShareTitle()));
    }

    // *********************
    // region contact rows
    // *********************

    protected void initPhoneTextView(int viewId, final String phone) {
        // The number is put after "tel:" unchanged. ACTION_DIAL opens the dialer without placing
        // the call.
        View.OnClickListener listener = v -> openIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        // The row and the social-bar phone button share one listener. An empty number hides both.
        if (initActionTextView(viewId, phone, listener)) {
            View button = findViewById(R.id.activity_details_social_IMG_phone);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        } else {
            hidePhoneButton();
        }
    }

    protected void initMailTextView(int viewId, final String email) {
        // ACTION_SENDTO with a mailto: URI is handled by mail apps.
        View.OnClickListener listener = v -> openIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
        if (initActionTextView(viewId, email, listener)) {
            View button = findViewById(R.id.activity_details_social_IMG_mail);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        } else {
            hideMailButton();
        }
    }

    protected void initAddressTextView(int viewId, final String address) {
        // The address is encoded before being added to the geo query, so for example "Main St 1"
        // becomes "Main%20St%201" and a map app searches for it.
        initActionTextView(viewId, address,
                v -> openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)))));
    }

    protected void initContactTextView(int viewId, String text) {
        // A null listener leaves the text shown but not tappable.
        initActionTextView(viewId, text, null);
    }

    protected void hidePhoneButton() {
        View button = findViewById(R.id.activity_details_social_IMG_phone);
        // The null check covers layouts that have no such button.
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    protected void hideMailButton() {
        View button = findViewById(R.id.activity_details_social_IMG_mail);
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the text with its tap action, or hides the view when the text is empty. Returns whether
     * it is shown.
     */
    boolean initActionTextView(int viewId, String text, View.OnClickListener listener) {
        // Unlike the hide*Button methods, this assumes the view exists in the layout.
        TextView textView = findViewById(viewId);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return false;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);
        // Setting a null listener also removes any listener left from an earlier bind.
        textView.setOnClickListener(listener);
        return true;
    }

    void openIntent(Intent intent) {
        // When no installed app handles the intent, a message is shown instead of the exception
        // escaping.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessage(R.string.no_app_to_handle_intent);
        }
    }
}
