/*
 * Shows one report loaded from the local database by the id in the intent. It fills the name,
 * author, creation time and HTML description, an optional photo that opens full screen on tap, an
 * answer block and the social bar. initializeContent looks the record up and falls back to a
 * category download or an error dialog when the record is missing. With no photo, it shrinks the
 * app bar to its content and hides the image. Contrast colors are applied by setupHighContrast on
 * every onResume rather than by initializeContent, and onCreate binds all view fields before
 * either path uses them.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Report;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Report Details Activity
 */
public class ActivityReportDetails extends ActivitySocialDetails {

    /**
     * Intent extra key holding the report id as a long; read only by getObjectId.
     */
    public static final String EXTRA_REPORT_ID = "report_id";

    /**
     * Null until initializeContent finds the row; the photo click listener also reads it at tap
     * time.
     */
    private Report mReport;

    FrameLayout commentLayout;
    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvCreatedAt;
    private TextView tvDescr;
    private TextView tvAdminComment;
    private TextView tvAnsweredAt;
    private TextView tvAdmin;
    private TextView tvEditorial;
    private ImageView ivPhone;
    private ImageView ivEmail;
    private ImageView ivFavourite;
    private TextView tvComment;
    private LinearLayout layoutBar;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or every lookup returns
        // null.
        setContentView(R.layout.activity_details_report);
        initToolbar();

        setTranslucentStatusBar(getWindow());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        tvName = (TextView) findViewById(R.id.activity_details_report_TV_name);
        tvAuthor = (TextView) findViewById(R.id.activity_details_report_TV_author);
        tvCreatedAt = (TextView) findViewById(R.id.activity_details_report_TV_created_at);
        tvDescr = (TextView) findViewById(R.id.activity_details_report_TV_descr);
        tvAdminComment = (TextView) findViewById(R.id.activity_details_report_TV_admin_comment);
        tvAnsweredAt = (TextView) findViewById(R.id.activity_details_report_TV_answered_at);
        tvAdmin = (TextView) findViewById(R.id.activity_details_report_TV_admin);
        tvEditorial = (TextView) findViewById(R.id.activity_details_report_TV_editorial);

        layoutBar = (LinearLayout) findViewById(R.id.activity_details_social_bar);
        // The phone, mail, favourite and comment views are looked up inside the social bar, so
        // their ids must stay nested under it in the layout.
        ivPhone = (ImageView) layoutBar.findViewById(R.id.activity_details_social_IMG_phone);
        ivEmail = (ImageView) layoutBar.findViewById(R.id.activity_details_social_IMG_mail);
        ivFavourite = (ImageView) layoutBar.findViewById(R.id.social_IMG_favourite);

        commentLayout = (FrameLayout) layoutBar.findViewById(R.id.social_FL_comments_count);
        tvComment = commentLayout.findViewById(R.id.social_TV_comments_count);
    }

    @Override
    protected long getObjectId() {
        // Defaults to 0 when the extra is absent, so a missing id becomes a lookup for id 0.
        return getIntent().getLongExtra(EXTRA_REPORT_ID, 0);
    }

    /**
     * Used when there is no photo: setting the app bar height to WRAP_CONTENT leaves no empty
     * expanded area. It does nothing when the layout has no view with that id.
     */
    private void collapseToolbar() {
        View appBarLayout = findViewById(R.id.app_bar_layout);

        if (appBarLayout != null) {
            ViewGroup.LayoutParams layoutParams = appBarLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            appBarLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void initializeContent() {

        // A null result means the row is not in the local database yet.
        mReport = mDb.getReportWithId(getObjectId());

        // If there are no data in the database and they were downloaded already then show message.
        if (mReport == null) {
            // With no request counted yet the category is downloaded; after one or more requests,
            // a still missing row shows the download error dialog, and the early return keeps the
            // null record away from the views.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }

            return;
        }

        final ImageView iv = findViewById(R.id.activity_details_report_IMG_photo);

        // A null or empty photo string hides the image view and collapses the app bar; otherwise
        // the image loader helper displays the photo url in it.
        if (!TextUtils.isEmpty(mReport.photo)) {
            ImageLoaderHelper.getImageLoaderInstance(getApplicationContext()).displayImage(
                    mReport.photo,
                    iv);
        } else {
            collapseToolbar();
            iv.setVisibility(View.GONE);
        }

        // With a photo present, Picasso loads it into the view at most 2048 pixels wide while
        // keeping the aspect ratio, so a 4096x2048 photo becomes 2048x1024 and smaller ones are
        // not enlarged.
        if (mReport.photo != null && mReport.photo.length() > 0) {
            final String photoUrl = mReport.photo;

            Picasso.get().load(photoUrl).resize(2048, 0).onlyScaleDown().into(iv);

            // Setting the background alpha to 0 makes the toolbar transparent so it sits over the
            // photo; the null check covers layouts without a toolbar.
            final Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.getBackground().setAlpha(0);
            }
            setTranslucentStatusBar(getWindow());

            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityReportDetails.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                    final PhotoView image = (PhotoView) dialogLayout.findViewById(R.id.photoView);
                    // The listener reads mReport.photo when the image is tapped rather than the
                    // captured photoUrl, so it loads whatever record mReport refers to at that
                    // moment.
                    Picasso.get().load(mReport.photo).resize(2048, 0).onlyScaleDown().into(image);

                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point size = new Point();
                    display.getRealSize(size);
                    int dwidth, dheight;
                    // The real display size is ordered so the dialog is always portrait shaped: a
                    // 2340x1080 landscape reading gives width 1080 and height 2340, while a
                    // portrait 1080x2340 reading stays as it is.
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
                    // The size is set after show() so it applies to the window the dialog actually
                    // displays.
                    dialog.getWindow().setLayout(dwidth, dheight);
                }
            });
        }

        tvName.setText(mReport.name);
        tvAuthor.setText(mReport.author);
        // The creation time, and later the answer time, are formatted by DateHelper.tsToDateTime
        // before display.
        tvCreatedAt.setText(DateHelper.tsToDateTime(mReport.createdAt));
        tvDescr.setText(Html.fromHtml(mReport.descr, null, new HtmlTagsHandler()));
        tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());

        // Status 0 hides the whole response block; any other status value fills it.
        if (mReport.status == 0) {
            // response is empty
            findViewById(R.id.activity_details_news_RL_response).setVisibility(View.GONE);
        } else {
            // A null admin comment leaves that text view as the layout defines it, while the
            // answer time, admin and editorial are set in every non-zero status case.
            if (mReport.adminComment != null) {
                tvAdminComment.setText(Html.fromHtml(mReport.adminComment, null, new HtmlTagsHandler()));
            }

            tvAnsweredAt.setText(DateHelper.tsToDateTime(mReport.answeredAt));
            tvAdmin.setText(mReport.admin);
            tvEditorial.setText(mReport.editorial);
        }

        // The mail and phone buttons are hidden on every successful load, before the social bar is
        // filled from the report.
        hideMailButton();
        hidePhoneButton();

        initializeSocialContent(mReport);
    }

    /**
     * Private and called only from onResume, so the colors are reapplied each time the screen
     * comes back to the foreground. It touches only view fields bound in onCreate, so it works
     * whether or not a record has been loaded.
     */
    private void setupHighContrast() {
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvName.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvAdmin.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvAnsweredAt.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDescr.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEditorial.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvAuthor.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvCreatedAt.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvAdminComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_hc,0,0,0);
            // Both branches also make the toolbar background transparent, so the toolbar's look
            // does not depend on contrastStatus.
            final Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.getBackground().setAlpha(0);
            }
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvName.setTextColor(getResources().getColor(R.color.colorText));
            tvAdmin.setTextColor(getResources().getColor(R.color.colorText));
            tvAnsweredAt.setTextColor(getResources().getColor(R.color.colorText));
            tvDescr.setTextColor(getResources().getColor(R.color.colorText));
            tvEditorial.setTextColor(getResources().getColor(R.color.colorText));
            tvAuthor.setTextColor(getResources().getColor(R.color.colorText));
            tvCreatedAt.setTextColor(getResources().getColor(R.color.colorText));
            tvAdminComment.setTextColor(getResources().getColor(R.color.colorText));
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorWhite));
            tvComment.setTextColor(getResources().getColor(R.color.colorWhite));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_white, 0, 0, 0);
            final Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.getBackground().setAlpha(0);
            }
        }
    }

    @Override
    public void onResume() {
        // The receiver is registered here and unregistered in onPause, so it is active only
        // between resume and pause.
        registerContentReceiver();
        super.onResume();
        // The back button contrast is set first, then every text and bar color is recolored to
        // match the current contrastStatus.
        setContrastBackButtonToolbar();
        setupHighContrast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterContentReceiver();
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // This returns null when no record was found, since mReport is only assigned from the
        // database lookup.
        return mReport;
    }

    @Override
    protected String getObjectType() {
        return "REPORT";
    }
}
