/*
 * Shows one radio station loaded from the local database by the id passed in the intent. It fills
 * the name, the HTML abstract and description, an optional logo that opens full screen on tap, and
 * the shared social bar. initializeContent looks the record up; when it is missing it either
 * starts a category download or, once contentRequestsCount is above zero, shows an error dialog.
 * View filling, setRadioStation and the contrast colors run only after a record is found. onCreate
 * must run first because it binds the view fields those steps use, and a content receiver is
 * registered on resume and unregistered on pause.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Radio;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Radio Details Activity
 */
public class ActivityRadioDetails extends ActivitySocialDetails {

    /**
     * Intent extra key holding the station id as a long; read only by getObjectId.
     */
    public static final String EXTRA_RADIO_ID = "radio_id";
    protected static final String TAG = "gminylogRadioD";

    /**
     * Set by initializeContent and stays null until a matching database row is found;
     * getGminyShareContent returns it as is, null included.
     */
    private Radio mRadio;

    LinearLayout linearLayoutContact;
    FrameLayout commentLayout;
    private TextView tvName;
    private TextView tvAbstr;
    private TextView tvDescr;
    private ImageView ivPhone;
    private ImageView ivEmail;

    private ImageView ivFavourite;
    private TextView tvComment;
    private LinearLayout layoutBar;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_details_radio);
        initToolbar();

        setTranslucentStatusBar(getWindow());

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        layoutBar = findViewById(R.id.activity_details_social_bar);
        // The favourite icon and comment counter are looked up inside the social bar view, so
        // those ids must stay nested under that bar in the layout.
        ivFavourite = layoutBar.findViewById(R.id.social_IMG_favourite);

        commentLayout = layoutBar.findViewById(R.id.social_FL_comments_count);
        tvComment = commentLayout.findViewById(R.id.social_TV_comments_count);

        tvName = (TextView) findViewById(R.id.activity_details_radio_TV_name);
        tvAbstr = (TextView) findViewById(R.id.activity_details_radio_TV_abstr);
        tvDescr = (TextView) findViewById(R.id.activity_details_radio_TV_descr);

    }

    @Override
    protected long getObjectId() {
        // Defaults to 0 when the extra is absent, so a missing id turns into a database lookup for
        // id 0.
        return getIntent().getLongExtra(EXTRA_RADIO_ID, 0);
    }

    @Override
    protected void initializeContent() {

        mRadio = mDb.getRadioWithId(getObjectId());

        // If there are no data in the database and they were downloaded already then show message.
        if (mRadio == null) {
            // With no request counted yet the category content is downloaded; after one or more
            // requests, a row that is still missing shows the download error dialog instead of
            // downloading again.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }

            // Returning early keeps every step below from touching a null record.
            return;
        }

        final ImageView iv = findViewById(R.id.activity_details_news_IMG_logo);
        // Only the first image is used; a null or empty array skips the logo and gives the toolbar
        // a solid colorPrimary background instead.
        if (mRadio.imgs != null && mRadio.imgs.length > 0) {
            final String url = mRadio.imgs[0].url;

            // A target width of 2048 with height 0 keeps the aspect ratio, and onlyScaleDown
            // leaves smaller images unchanged: a 4096x3072 logo becomes 2048x1536, while a
            // 1024x768 one stays 1024x768.
            Picasso.get().load(url).resize(2048, 0).onlyScaleDown().into(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new full screen dialog around a zoomable PhotoView and
                    // loads the same url with the same size limit, showing a progress placeholder
                    // until the image arrives.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRadioDetails.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                    final PhotoView image = (PhotoView) dialogLayout.findViewById(R.id.photoView);
                    Picasso.get().load(url).resize(2048, 0).onlyScaleDown().placeholder(R.drawable.progress_animation).into(image);

                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point size = new Point();
                    display.getRealSize(size);
                    int dwidth, dheight;
                    // The real display size is ordered so the dialog is always portrait shaped: a
                    // landscape reading of 2340x1080 gives width 1080 and height 2340.
                    if (size.y > size.x) {
                        dwidth = size.x;
                        dheight = size.y;
                    } else  {
                        dwidth = size.y;
                        dheight = size.x;
                    }

                    dialogLayout.setMinimumHeight(dheight);

                    builder.setView(dialogLayout);

                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    // The window size is set after show() so that it applies to the window the
                    // dialog actually displays.
                    dialog.getWindow().setLayout(dwidth, dheight);
                }
            });

            setTranslucentStatusBar(getWindow());
        } else {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        }

        tvName.setText(mRadio.name);
        // Both HTML fields go through HtmlTagsHandler for the tags Html does not handle itself;
        // the movement method is what lets link spans in the parsed text respond to taps.
        tvAbstr.setText(Html.fromHtml(mRadio.abstr, null, new HtmlTagsHandler()));
        tvAbstr.setMovementMethod(SafeLinkMovementMethod.getInstance());
        tvDescr.setText(Html.fromHtml(mRadio.descr, null, new HtmlTagsHandler()));
        tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());
        initializeSocialContent(mRadio);

        hidePhoneButton();
        hideMailButton();
        // The phone and mail buttons are hidden on every successful load, and the station url and
        // stationId are handed to setRadioStation.
        setRadioStation(mRadio.url, mRadio.stationId);

        setHighContrast();
    }

    /**
     * Private and called only at the end of initializeContent, so the colors are applied once per
     * successful load and never when the record is missing. Both branches set the same views, so a
     * call with the other contrastStatus value fully replaces the previous scheme.
     */
    private void setHighContrast() {
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvName.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvAbstr.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDescr.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_hc,0,0,0);
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvName.setTextColor(getResources().getColor(R.color.colorText));
            tvAbstr.setTextColor(getResources().getColor(R.color.colorText));
            tvDescr.setTextColor(getResources().getColor(R.color.colorText));
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorWhite));
            tvComment.setTextColor(getResources().getColor(R.color.colorWhite));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_white, 0, 0, 0);
        }
        setContrastBackButtonToolbar();
    }

    @Override
    protected SocialContent getGminyShareContent() {
        return mRadio;
    }

    @Override
    protected String getObjectType() {
        return "RADIO";
    }

    @Override
    protected String generateSongInfo(String author, String title) {
        // The author and title are each added only when non-empty, with a newline after the
        // author. For example ("Ann", "Song") gives "Ann\nSong", ("", "Song") gives "Song",
        // ("Ann", "") gives "Ann\n", and two empty values give an empty string.
        final StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(author)) {
            sb.append(author).append("\n");
        }
        if (!TextUtils.isEmpty(title)) {
            sb.append(title);
        }
        return sb.toString();
    }

    @Override
    public void onResume() {
        // The receiver is registered here and unregistered in onPause, so it is active only while
        // the screen is between resume and pause.
        registerContentReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterContentReceiver();
    }
}
