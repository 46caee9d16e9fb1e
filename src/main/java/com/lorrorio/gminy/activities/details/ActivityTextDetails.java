/*
 * Shows one text item from the local database: its title, its HTML body with clickable links, and
 * the social bar, all recoloured for high contrast mode. onCreate only binds the views.
 * initializeContent loads the row by getObjectId and fills the views; when the row is missing it
 * asks for a download or shows an error and leaves the views untouched. getGminyShareContent and
 * getObjectType give the base class the loaded text and its type. The content receiver is
 * registered from onResume until onPause.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.data.models.Text;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Detail screen of one text, read from the local database by the id passed in EXTRA_TEXT_ID.
 */
public class ActivityTextDetails extends ActivitySocialDetails {

    /**
     * Key of the long extra read by getObjectId; when the extra is missing the id falls back to 0.
     */
    public static final String EXTRA_TEXT_ID = "text_id";

    private Text mText;
    private TextView tvTitle;
    private TextView tvText;
    private TextView tvComment;
    private ImageView ivFavourite;
    private LinearLayout layoutBar;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_text);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        initToolbar();

        // The favourite icon and the comment counter are found inside the social bar and kept in
        // fields, so that setHighContrast can recolour them later.
        layoutBar = findViewById(R.id.activity_details_social_bar);
        ivFavourite = layoutBar.findViewById(R.id.social_IMG_favourite);
        FrameLayout commentLayout = layoutBar.findViewById(R.id.social_FL_comments_count);
        tvComment = commentLayout.findViewById(R.id.social_TV_comments_count);

        tvTitle = findViewById(R.id.activity_details_text_TV_title);
        tvText = findViewById(R.id.activity_details_text_TV_text);
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_TEXT_ID, 0);
    }

    @Override
    protected void initializeContent() {
        // The text is kept in a field because getGminyShareContent returns it, so the share
        // content stays null until a lookup succeeds.
        mText = mDb.getTextWithId(getObjectId());

        // The first miss starts a download; a miss after that shows the error dialog.
        if (mText == null) {
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
            return;
        }

        tvTitle.setText(mText.title);
        // A null body is shown as empty text; otherwise the HTML is parsed, and HtmlTagsHandler is
        // given the tags that Html does not handle itself.
        tvText.setText(mText.text != null ? Html.fromHtml(mText.text, null, new HtmlTagsHandler()) : "");
        // Makes the links in the parsed body respond to taps through SafeLinkMovementMethod.
        tvText.setMovementMethod(SafeLinkMovementMethod.getInstance());

        initializeSocialContent(mText);
        // A text has no phone or e-mail.
        hidePhoneButton();
        hideMailButton();
        // Colours are applied only after a successful load, because the early return on a miss
        // skips this call.
        setHighContrast();
    }

    private void setHighContrast() {
        // contrastStatus is inherited; true gives a dark background with yellow text and icons,
        // false a light grey background with a primary-coloured bar and white icons. Both branches
        // set the same six views and the comment drawable, so switching modes leaves no colour
        // from the other mode behind.
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvText.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_hc, 0, 0, 0);
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvTitle.setTextColor(getResources().getColor(R.color.colorText));
            tvText.setTextColor(getResources().getColor(R.color.colorText));
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorWhite));
            tvComment.setTextColor(getResources().getColor(R.color.colorWhite));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_white, 0, 0, 0);
        }
        // The toolbar back button is recoloured by the base class to match the mode just chosen.
        setContrastBackButtonToolbar();
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mText;
    }

    @Override
    protected String getObjectType() {
        // Tells the base class which kind of object this screen shows.
        return "TEXT";
    }

    @Override
    public void onResume() {
        // The receiver is registered before super.onResume and removed after super.onPause, so it
        // stays active for the whole time the base class is resumed.
        registerContentReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterContentReceiver();
    }
}
