/*
 * Shows one company's details, loaded from the local database `mDb` by an id passed in the
 * launching intent, on top of the shared social-media detail screen it extends. `onCreate` binds
 * the views and reads the ids. `initializeContent` then fills in the logo, texts, contact rows,
 * social sections, unread-count badges and the offers, coupons and files buttons, and ends with
 * `setHighContrast`. If the company is not stored yet, `initializeContent` starts a download or
 * shows an offline dialog instead. `onStart` and `onResume` both call `initializeContent`, so the
 * screen is rebuilt each time it becomes visible. The three click handlers open the related list
 * screens with the same company id.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityCompanyFilesList;
import com.lorrorio.gminy.activities.lists.ActivityCompanyOffersList;
import com.lorrorio.gminy.activities.lists.ActivityCouponsList;
import com.lorrorio.gminy.data.models.Company;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Activity for a single company; `getObjectId`, `getObjectType` and `getGminyShareContent` give
 * the base class the id, the type string and the object it works with.
 */
public class ActivityCompanyDetails extends ActivitySocialMediaDetails {
    /**
     * Intent extra key for the company id; when the extra is absent, `mCompanyId` becomes 0.
     */
    public static final String EXTRA_ID = "id";

    /**
     * Both ids are read once in `onCreate` with a default of 0; `onResume` writes `mModuleId` back
     * into the intent under "module_id".
     */
    private long mCompanyId, mModuleId;
    /**
     * Stays null until `initializeContent` finds the company in `mDb`; everything after the null
     * check there, including `setHighContrast`, reads it without checking again.
     */
    private Company mCompany;

    private TextView tvName;
    /**
     * `tvLocation` and `tvLocalizationContact` (and likewise phone, email and www) are looked up
     * with the same view ids, the first from the whole activity and the second only within the
     * contact layout.
     */
    private TextView tvDescr, tvLocation, tvPhone, tvEmail, tvWWW, tvAbstr, tvComment, tvLocalizationContact, tvEmailContact, tvPhoneContact, tvWwwContact;
    private RelativeLayout coordinatorLayout;
    private ImageView ivPhone, ivEmail, ivFavourite;
    private LinearLayout layoutBar, linearLayoutContact;
    FrameLayout commentLayout;

    /**
     * The layout must be set before any `findViewById` call below, and the bar and contact views
     * are searched inside their parent layouts, so those parents must exist in
     * `activity_details_company`.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_company);
        coordinatorLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
        initToolbar();
        registerContentReceiver();
        // A missing extra gives id 0, which `initializeContent` passes unchanged to the database
        // lookup.
        mCompanyId = getIntent().getLongExtra(EXTRA_ID, 0);
        mModuleId = getIntent().getLongExtra("module_id", 0);

        layoutBar = (LinearLayout) findViewById(R.id.activity_details_social_bar);
        ivPhone = layoutBar.findViewById(R.id.activity_details_social_IMG_phone);
        ivEmail = layoutBar.findViewById(R.id.activity_details_social_IMG_mail);
        ivFavourite = layoutBar.findViewById(R.id.social_IMG_favourite);
        // `tvComment` is found inside the comments frame, so the frame has to be resolved first.
        commentLayout = layoutBar.findViewById(R.id.social_FL_comments_count);
        tvComment = commentLayout.findViewById(R.id.social_TV_comments_count);

        linearLayoutContact = findViewById(R.id.activity_details_company_LL_contact);
        tvPhoneContact = linearLayoutContact.findViewById(R.id.activity_details_company_TV_phone);
        tvEmailContact = linearLayoutContact.findViewById(R.id.activity_details_company_TV_email);
        tvLocalizationContact = linearLayoutContact.findViewById(R.id.activity_details_company_TV_location);
        tvWwwContact = linearLayoutContact.findViewById(R.id.activity_details_company_TV_www);

        tvName = (TextView) findViewById(R.id.activity_details_company_TV_name);
        tvAbstr = (TextView) findViewById(R.id.activity_details_company_TV_abstr);
        tvDescr = (TextView) findViewById(R.id.activity_details_company_TV_descr);
        tvLocation = (TextView) findViewById(R.id.activity_details_company_TV_location);
        tvPhone = (TextView) findViewById(R.id.activity_details_company_TV_phone);
        tvEmail = (TextView) findViewById(R.id.activity_details_company_TV_email);
        tvWWW = (TextView) findViewById(R.id.activity_details_company_TV_www);

    }

    /**
     * Takes a `View` parameter so it can serve as a layout click handler; the company id is passed
     * under "company_id", the same key the coupons and files handlers use.
     */
    public void onOfferClicked(View view) {
        Intent intent = new Intent(this, ActivityCompanyOffersList.class);
        intent.putExtra("company_id", mCompanyId);
        startActivity(intent);
    }

    public void onCouponsClicked(View view) {
        Intent intent = new Intent(this, ActivityCouponsList.class);
        intent.putExtra("company_id", mCompanyId);
        startActivity(intent);
    }

    public void onFilesClicked(View view) {
        Intent intent = new Intent(this, ActivityCompanyFilesList.class);
        intent.putExtra("company_id", mCompanyId);
        startActivity(intent);
    }

    /**
     * Supplies the company id to the base class; it is 0 when the intent had no id.
     */
    @Override
    protected long getObjectId() {
        return mCompanyId;
    }


    /**
     * Re-reads "category_id" from the intent on every call, which picks up the value `onResume`
     * writes back. When the company is not in the database, it downloads only while
     * `contentRequestsCount` is 0 or less; otherwise it shows the download-error dialog. Either
     * way it returns and leaves the views as they were.
     */
    @Override
    protected void initializeContent() {
        mCategoryId = getIntent().getLongExtra("category_id", 0);
        mCompany = mDb.getCompanyWithId(mCompanyId);
        if (mCompany == null) {
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
            return;
        }

        ImageView logo = (ImageView) findViewById(R.id.activity_details_company_IMG_logo);
        // Runs only for a non-null, non-empty logo URL; `resize(2048, 0)` targets a width of 2048
        // and keeps the aspect ratio, and `onlyScaleDown` leaves smaller images at their own size.
        if (mCompany.logo != null && mCompany.logo.length() > 0) {
            Picasso.get()
                    .load(mCompany.logo)
                    .resize(2048, 0)
                    .onlyScaleDown()
                    .into(logo);
            // Tapping the logo opens a fullscreen dialog with a zoomable `PhotoView` that reloads
            // the same URL, showing a progress placeholder while it loads.
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ActivityCompanyDetails.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    View convertView = getLayoutInflater().inflate(R.layout.dialog_custom_layout, null);
                    PhotoView photoView = (PhotoView) convertView.findViewById(R.id.photoView);
                    Picasso.get()
                            .load(mCompany.logo)
                            .resize(2048, 0)
                            .onlyScaleDown()
                            .placeholder(R.drawable.progress_animation)
                            .into(photoView);
                    // Takes the real display size and puts the longer side in `maxY`, so the
                    // dialog is always portrait-shaped. For example, 2340x1080 and 1080x2340 both
                    // give maxX 1080 and maxY 2340.
                    Display mdisp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    Point mdispSize = new Point();
                    mdisp.getRealSize(mdispSize);
                    int maxY, maxX;
                    if (mdispSize.y > mdispSize.x) {
                        maxY = mdispSize.y;
                        maxX = mdispSize.x;
                    } else {
                        maxY = mdispSize.x;
                        maxX = mdispSize.y;
                    }
                    convertView.setMinimumHeight(maxY);
                    alertDialogBuilder.setView(convertView);
                    AlertDialog ad = alertDialogBuilder.create();
                    ad.show();
                    // The window layout is set after `show()`, so the dialog window is sized to
                    // maxX by maxY.
                    ad.getWindow().setLayout(maxX, maxY);
                }
            });
            // With a logo, the status bar is made translucent; without one, the toolbar gets a
            // solid contrast or primary colour instead.
            setTranslucentStatusBar(this.getWindow());
        } else {
            Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (contrastStatus) {
                mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorContrast));
            } else {
                mToolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            }
        }

        tvName.setText(mCompany.name);
        tvAbstr.setText(mCompany.abstr);
        // The description is parsed as HTML with a custom tag handler, and
        // `SafeLinkMovementMethod` makes its links respond to taps.
        tvDescr.setText(Html.fromHtml(mCompany.descr, null, new HtmlTagsHandler()));
        tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());

        initAddressTextView(R.id.activity_details_company_TV_location, mCompany.addr);
        initPhoneTextView(R.id.activity_details_company_TV_phone, mCompany.phone);
        initMailTextView(R.id.activity_details_company_TV_email, mCompany.email);
        initWebTextView(R.id.activity_details_company_TV_www, mCompany.web);

        // `TextUtils.isEmpty` counts both null and "" as empty, so the contact section is hidden
        // only when address, phone, email and web are all null or blank.
        if (TextUtils.isEmpty(mCompany.addr) && TextUtils.isEmpty(mCompany.phone) && TextUtils.isEmpty(mCompany.email) && TextUtils.isEmpty(mCompany.web)) {
            findViewById(R.id.activity_details_company_LL_contact).setVisibility(View.GONE);
        }

        initializeSocialMedia(mCompany.socialMedia);
        initializeSocialContent(mCompany);

        // A null count leaves the offers badge as it was, 0 hides it, and any other value shows it
        // with that number, e.g. 3 is shown as "3". The coupons and files badges below follow the
        // same rules.
        if (mCompany.offersDisplayAppValue != null) {
            if (mCompany.offersDisplayAppValue != 0) {
                findViewById(R.id.grid_item_lay_unread_items_offer).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.grid_item_TV_unread_items_number_offer)).setText(mCompany.offersDisplayAppValue + "");
            } else {
                findViewById(R.id.grid_item_lay_unread_items_offer).setVisibility(View.GONE);
            }
        }

        if (mCompany.couponsDisplayAppValue != null) {
            if (mCompany.couponsDisplayAppValue != 0) {
                findViewById(R.id.grid_item_lay_unread_items_coupons).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.grid_item_TV_unread_items_number_coupons)).setText(mCompany.couponsDisplayAppValue + "");
            } else {
                findViewById(R.id.grid_item_lay_unread_items_coupons).setVisibility(View.GONE);
            }
        }

        if (mCompany.docsDisplayAppValue != null) {
            if (mCompany.docsDisplayAppValue != 0) {
                findViewById(R.id.grid_item_lay_unread_items_files).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.grid_item_TV_unread_items_number_files)).setText(mCompany.docsDisplayAppValue + "");
            } else {
                findViewById(R.id.grid_item_lay_unread_items_files).setVisibility(View.GONE);
            }
        }

        // These checks run after the badge code, so a missing offers or coupons set in the
        // database, or an empty `docs` array, hides both the button and its badge even if a count
        // was just shown.
        if (!mDb.hasCompanyOffers(mCompanyId)) {
            findViewById(R.id.activity_details_company_BT_offer).setVisibility(View.GONE);
            findViewById(R.id.grid_item_lay_unread_items_offer).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_details_company_BT_offer).setVisibility(View.VISIBLE);
        }
        if (!mDb.hasCompanyCoupons(mCompanyId)) {
            findViewById(R.id.activity_details_company_BT_coupons).setVisibility(View.GONE);
            findViewById(R.id.grid_item_lay_unread_items_coupons).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_details_company_BT_coupons).setVisibility(View.VISIBLE);
        }
        // The files button depends only on `mCompany.docs` being non-null and non-empty, not on a
        // database query.
        if (mCompany.docs == null || mCompany.docs.length == 0) {
            findViewById(R.id.activity_details_company_BT_files).setVisibility(View.GONE);
            findViewById(R.id.grid_item_lay_unread_items_files).setVisibility(View.GONE);
        } else {
            findViewById(R.id.activity_details_company_BT_files).setVisibility(View.VISIBLE);
        }

        // Runs last so the colours applied here override the toolbar colour chosen above.
        setHighContrast();
    }

    /**
     * Switches the text, bar icons and contact-row icons between yellow-on-contrast and the normal
     * palette, based on `contrastStatus`; the contact rows swap to their `_hc` drawables in
     * contrast mode.
     */
    private void setHighContrast(){
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvName.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvAbstr.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDescr.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvWWW.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvLocation.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPhone.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEmail.setTextColor(getResources().getColor(R.color.colorContrastYellow));

            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            ivPhone.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            ivEmail.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            // Puts the high-contrast message icon on the left of the comment count, with no top,
            // right or bottom drawable.
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_hc, 0, 0, 0);

            tvEmailContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPhoneContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvLocalizationContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvWwwContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEmailContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_message_hc, 0, 0, 0);
            tvPhoneContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_phone_hc, 0, 0, 0);
            tvLocalizationContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_location_hc, 0, 0, 0);
            tvWwwContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_www_hc, 0, 0, 0);


            // The toolbar becomes the action bar, in both branches, with a fully transparent
            // background over the logo and its solid colour without one.
            Toolbar toolbar = findViewById(R.id.toolbar);
            // The toolbar is checked for null here, unlike the toolbar lookup in
            // `initializeContent`.
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.getBackground().setAlpha(mCompany.logo != null && mCompany.logo.length() > 0 ? 0 : 255);
            }
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvName.setTextColor(getResources().getColor(R.color.colorText));
            tvAbstr.setTextColor(getResources().getColor(R.color.colorText));
            tvDescr.setTextColor(getResources().getColor(R.color.colorText));

            tvEmailContact.setTextColor(getResources().getColor(R.color.colorText));
            tvPhoneContact.setTextColor(getResources().getColor(R.color.colorText));
            tvLocalizationContact.setTextColor(getResources().getColor(R.color.colorText));
            tvWwwContact.setTextColor(getResources().getColor(R.color.colorText));

            tvEmailContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_message, 0, 0, 0);
            tvPhoneContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_phone, 0, 0, 0);
            tvLocalizationContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_location, 0, 0, 0);
            tvWwwContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_www, 0, 0, 0);

            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ivPhone.setColorFilter(getResources().getColor(R.color.colorWhite));
            ivEmail.setColorFilter(getResources().getColor(R.color.colorWhite));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorWhite));
            tvComment.setTextColor(getResources().getColor(R.color.colorWhite));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_white, 0, 0, 0);

            Toolbar toolbar = findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                toolbar.getBackground().setAlpha(mCompany.logo != null && mCompany.logo.length() > 0 ? 0 : 255);
            }
        }
        // Runs after either branch, so the back button on the toolbar is styled in both modes.
        setContrastBackButtonToolbar();
    }

    /**
     * Returns the loaded company as the share content; it is null until `initializeContent` has
     * found it.
     */
    @Override
    protected SocialContent getGminyShareContent() {
        return mCompany;
    }


    /**
     * Registers the receiver and builds the content, writes the ids back into the intent, requests
     * a download, and then builds the content again so it reflects any data already stored.
     */
    @Override
    public void onResume() {
        registerContentReceiver();
        super.onResume();
        initializeContent();

        // The extras are written back into the activity's own intent, so later getIntent() reads,
        // such as the one in initializeContent, see these values. The second "category_id" write
        // replaces the first, leaving mCategoryId.
        getIntent().putExtra("module_id", mModuleId);
        getIntent().putExtra("category_id", getCategoryId());
        getIntent().putExtra("category_id", mCategoryId);

        // Called on every resume, unlike the download in `initializeContent`, which runs only when
        // the company is missing.
        downloadCategoryContent();
        initializeContent();
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Together with `onResume`, this means a fresh start calls `initializeContent` three times in
     * a row.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initializeContent();
    }

    /**
     * Type string the base class uses together with `getObjectId` to identify this object.
     */
    @Override
    protected String getObjectType() {
        return "COMPANY";
    }
}
