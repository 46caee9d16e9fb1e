/*
 * Shows the details of one place record. onCreate inflates the layout, sets a translucent status
 * bar and caches the views. The overridden initializeContent loads the place from mDb by the
 * intent id and fills the gallery, name, abstract, description and four contact rows. It then
 * calls setHighContrast as its last step. Unlike the person screen, contrast is applied only after
 * content loads, not on resume. setHighContrast reads mPlace.imgs, so it depends on mPlace already
 * being set.
 */
package com.lorrorio.gminy.activities.details;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Place;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

public class ActivityPlaceDetails extends ActivitySocialMediaDetails {

    /**
     * Intent extra key that getObjectId reads; a missing extra yields id 0.
     */
    public static final String EXTRA_PLACE_ID = "place_id";

    /**
     * Null until initializeContent finds the record; setHighContrast dereferences it to decide the
     * toolbar alpha.
     */
    private Place mPlace;
    private TextView tvName, tvAbstr, tvDescr,
            tvPhoneContact, tvEmailContact, tvLocalizationContact, tvWwwContact, tvComment;
    private ImageView ivPhone, ivEmail, ivFavourite;
    private LinearLayout layoutBar;
    private CoordinatorLayout coordinatorLayout;
    FrameLayout commentLayout;

    LinearLayout linearLayoutContact;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_place);
        initToolbar();

        // Applied before content is known; initializeContent applies it again when the place has
        // images.
        setTranslucentStatusBar(getWindow());

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        layoutBar = (findViewById(R.id.activity_details_social_bar));
        ivPhone = layoutBar.findViewById(R.id.activity_details_social_IMG_phone);
        ivEmail = layoutBar.findViewById(R.id.activity_details_social_IMG_mail);
        ivFavourite = layoutBar.findViewById(R.id.social_IMG_favourite);
        commentLayout = layoutBar.findViewById(R.id.social_FL_comments_count);
        tvComment = commentLayout.findViewById(R.id.social_TV_comments_count);

        // The four contact rows are looked up inside the contact block, which is hidden as a whole
        // when all four values are empty.
        linearLayoutContact = findViewById(R.id.activity_details_place_LL_contact);
        tvPhoneContact = (TextView) linearLayoutContact.findViewById(R.id.activity_details_place_TV_phone);
        tvEmailContact = (TextView) linearLayoutContact.findViewById(R.id.activity_details_place_TV_email);
        tvLocalizationContact = (TextView) linearLayoutContact.findViewById(R.id.activity_details_place_TV_location);
        tvWwwContact = (TextView) linearLayoutContact.findViewById(R.id.activity_details_place_TV_www);

        tvName = (TextView) findViewById(R.id.activity_details_place_TV_name);
        tvAbstr = (TextView) findViewById(R.id.activity_details_place_TV_abstr);
        tvDescr = (TextView) findViewById(R.id.activity_details_place_TV_descr);
    }

    //Method to setup UI for high contrast
    private void setHighContrast() {
        // Both branches restyle the same views, so switching between contrast and normal
        // overwrites the previous palette completely.
        if (this.contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvName.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvAbstr.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDescr.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEmailContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPhoneContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvLocalizationContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvWwwContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));

            tvEmailContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_message_hc, 0, 0, 0);
            tvPhoneContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_phone_hc, 0, 0, 0);
            tvLocalizationContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_location_hc, 0, 0, 0);
            tvWwwContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_www_hc, 0, 0, 0);

            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            ivPhone.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            ivEmail.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_hc, 0, 0, 0);

            // Sets the toolbar again as the support action bar and makes its background fully
            // transparent (alpha 0) when images exist, or opaque (alpha 255) otherwise.
            Toolbar toolbar = findViewById(R.id.toolbar);
            if(toolbar!=null) {
                setSupportActionBar(toolbar);
                // Transparent over the gallery; without images the solid colour stays.
                toolbar.getBackground().setAlpha(mPlace.imgs != null && mPlace.imgs.length > 0 ? 0 : 255);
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

            // Same toolbar handling as the contrast branch, so the alpha depends only on whether
            // the place has images.
            Toolbar toolbar = findViewById(R.id.toolbar);
            if(toolbar!=null) {
                setSupportActionBar(toolbar);
                // Transparent over the gallery; without images the solid colour stays.
                toolbar.getBackground().setAlpha(mPlace.imgs != null && mPlace.imgs.length > 0 ? 0 : 255);
            }
        }
        // The back button is styled last, after the toolbar has been set as the action bar.
        setContrastBackButtonToolbar();
    }

    @Override
    protected long getObjectId() {
        // The result feeds mDb.getPlaceWithId; 0 is the fallback when the extra is absent.
        return getIntent().getLongExtra(EXTRA_PLACE_ID, 0);
    }

    @Override
    protected void initializeContent() {

        // Local database lookup by the intent id; null means the record is not stored yet.
        mPlace = mDb.getPlaceWithId(getObjectId());

        if (mPlace == null) {
            // On the first miss (no request made yet), content is downloaded; a later miss shows
            // the download error instead.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
            // Returning here keeps the rest of the method, including setHighContrast, from
            // dereferencing a null place.
            return;
        }

        initializeGallery(mPlace.imgs);

        // With images, the gallery sits under a translucent status bar. Without images, the
        // toolbar gets a solid colour matching the current contrast mode.
        if(mPlace.imgs!=null && mPlace.imgs.length > 0){
            setTranslucentStatusBar(getWindow());
        } else {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (contrastStatus){
                toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorContrast));
            } else {
                toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            }
        }

        tvName.setText(mPlace.name);
        tvAbstr.setText(mPlace.abstr);

        // The description is parsed as HTML with HtmlTagsHandler handling extra tags, and
        // SafeLinkMovementMethod makes its links tappable.
        tvDescr.setText(Html.fromHtml(mPlace.descr, null, new HtmlTagsHandler()));
        tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());

        // Base-class helpers bind the address, phone, email and web values to their rows by view
        // id.
        initAddressTextView(R.id.activity_details_place_TV_location, mPlace.addr);
        initPhoneTextView(R.id.activity_details_place_TV_phone, mPlace.phone);
        initMailTextView(R.id.activity_details_place_TV_email, mPlace.email);
        initWebTextView(R.id.activity_details_place_TV_www, mPlace.web);

        // The contact block is hidden only when all four of address, phone, email and web are
        // empty.
        if (TextUtils.isEmpty(mPlace.addr) && TextUtils.isEmpty(mPlace.phone)
                && TextUtils.isEmpty(mPlace.email) && TextUtils.isEmpty(mPlace.web) ){
            findViewById(R.id.activity_details_place_LL_contact).setVisibility(View.GONE);
        }

        initializeSocialMedia(mPlace.socialMedia);
        initializeDocuments(mPlace.docs);
        initializeSocialContent(mPlace);
        // Runs after mPlace is set and the toolbar colour is chosen, because it reads mPlace.imgs
        // and adjusts that same toolbar.
        setHighContrast();
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // The loaded place doubles as the shared content; this is null before initializeContent
        // succeeds.
        return mPlace;
    }

    @Override
    public void onResume() {
        // The receiver is registered before super.onResume and unregistered after super.onPause,
        // so it is only active while the screen is resumed.
        registerContentReceiver();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterContentReceiver();
    }

    @Override
    protected String getObjectType() {
        // Type tag the base class uses for this screen's content.
        return "PLACE";
    }

}
