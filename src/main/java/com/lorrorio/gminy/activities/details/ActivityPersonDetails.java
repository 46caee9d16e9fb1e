/*
 * Shows the details of one person record. onCreate inflates the layout, caches the views and sizes
 * the collapsing toolbar as if a photo will be shown. The overridden initializeContent looks the
 * person up in mDb by the id from the launching intent. If the record is found, it fills the
 * photo, name, quote, description and contact rows and hands the person to the base class's
 * social, document and share helpers. If it is missing, it either starts a download or shows an
 * error dialog. onResume registers the content receiver and reapplies the contrast colours, and
 * onPause unregisters that receiver.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Person;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityPersonDetails extends ActivitySocialMediaDetails {

    /**
     * Intent extra key that getObjectId reads; a missing extra yields id 0.
     */
    public static final String EXTRA_PERSON_ID = "person_id";
    private CoordinatorLayout coordinatorLayout;
    private LinearLayout layoutBar;
    private ImageView ivPhone, ivEmail, ivFavourite;
    /**
     * Stays null until initializeContent finds the record, and getGminyShareContent returns it as
     * is.
     */
    private Person mPerson;
    private TextView tvFunction;
    private TextView tvName;
    private TextView tvQuote;
    private TextView tvDescr;
    private TextView tvComment;
    private View gradientView;
    private TextView tvPhone;
    private TextView tvEmail;

    /**
     * Contact block that holds the phone and email rows; initializeContent hides it by id when
     * both values are empty.
     */
    LinearLayout linearLayoutContact;
    FrameLayout commentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_person);

        coordinatorLayout = findViewById(R.id.coordinator_layout);
        initToolbar();
        // Assumes a photo is present; initializeContent calls this again with false when the
        // person has no image URL.
        prepareCollapsingToolbar(true);

        // The phone, mail, favourite and comment-count views are searched inside the social bar,
        // and the count text inside its frame layout.
        layoutBar = (findViewById(R.id.activity_details_social_bar));
        ivPhone = layoutBar.findViewById(R.id.activity_details_social_IMG_phone);
        ivEmail = layoutBar.findViewById(R.id.activity_details_social_IMG_mail);
        ivFavourite = layoutBar.findViewById(R.id.social_IMG_favourite);
        commentLayout = layoutBar.findViewById(R.id.social_FL_comments_count);
        tvComment = commentLayout.findViewById(R.id.social_TV_comments_count);

        linearLayoutContact = findViewById(R.id.activity_details_person_LL_contact);
        tvPhone = findViewById(R.id.activity_details_person_TV_phone);
        tvEmail = findViewById(R.id.activity_details_person_TV_email);
        gradientView = findViewById(R.id.gradientView);

        tvFunction = (TextView) findViewById(R.id.activity_details_person_TV_function);
        tvName = (TextView) findViewById(R.id.activity_details_person_TV_name);
        tvQuote = (TextView) findViewById(R.id.activity_details_person_TV_quote);
        tvDescr = (TextView) findViewById(R.id.activity_details_person_TV_descr);
    }

    /**
     * Chooses one of two palettes from the inherited contrastStatus flag. Both branches style the
     * same views, so switching modes either way fully overwrites the previous look.
     */
    private void setupHighContrast() {
        if (this.contrastStatus) {
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvName.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvFunction.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvQuote.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDescr.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPhone.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEmail.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_phone_hc, 0, 0, 0);
            tvEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_message_hc, 0, 0, 0);

            ivPhone.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            ivEmail.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_hc, 0, 0, 0);
            // In contrast mode the photo gradient is replaced by a flat contrast colour; the
            // normal branch restores the gradient drawable.
            gradientView.setBackgroundColor(getResources().getColor(R.color.colorContrast));
        } else {
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvName.setTextColor(getResources().getColor(R.color.colorText));
            tvFunction.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvQuote.setTextColor(getResources().getColor(R.color.colorText));
            tvDescr.setTextColor(getResources().getColor(R.color.colorText));
            ivPhone.setColorFilter(getResources().getColor(R.color.colorWhite));
            ivEmail.setColorFilter(getResources().getColor(R.color.colorWhite));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorWhite));
            tvComment.setTextColor(getResources().getColor(R.color.colorWhite));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_white, 0, 0, 0);

            tvPhone.setTextColor(getResources().getColor(R.color.colorText));
            tvEmail.setTextColor(getResources().getColor(R.color.colorText));

            tvPhone.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_phone, 0, 0, 0);
            tvEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_message, 0, 0, 0);

            gradientView.setBackground(getResources().getDrawable(R.drawable.protile_details_photo_background_gradient));
        }
        setContrastBackButtonToolbar();
    }

    /**
     * Tints every non-null compound drawable of the text view with SRC_IN, so each icon keeps its
     * shape but takes the given colour resource.
     */
    private void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(textView.getContext(), color), PorterDuff.Mode.SRC_IN));
            }
        }
    }

    @Override
    public void onResume() {
        // The receiver is registered before super.onResume and unregistered after super.onPause,
        // so it is only active while the screen is resumed.
        registerContentReceiver();
        super.onResume();
        // Runs on every resume, so the colours follow whatever contrastStatus holds at that
        // moment.
        setupHighContrast();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterContentReceiver();
    }

    @Override
    protected long getObjectId() {
        // The result feeds mDb.getPersonWithId; 0 is the fallback when the extra is absent.
        return getIntent().getLongExtra(EXTRA_PERSON_ID, 0);
    }

    /**
     * Sets the collapsing toolbar height. With a photo, the toolbar reserves room for half the
     * round photo to overlap it; without one, it wraps its content.
     */
    private void prepareCollapsingToolbar(boolean photo) {
        final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        if (collapsingToolbarLayout != null) {
            ViewGroup.LayoutParams params = collapsingToolbarLayout.getLayoutParams();
            if (photo) {
                //Extract action bar size from Theme attributes
                int[] attrs = {android.R.attr.actionBarSize};
                // The typed array is recycled right after the single dimension is read.
                // getDimension(0, 0) gives 0 if the theme defines no action bar size.
                TypedArray styledAttributes = getTheme().obtainStyledAttributes(attrs);
                float actionBarSize = styledAttributes.getDimension(0, 0);
                styledAttributes.recycle();
                //Set CollapsingToolbar layout height to action bar size plus half of profile photo size
                params.height = (int)actionBarSize + (getResources().getDimensionPixelSize(R.dimen.person_profile_photo_size)/2);
            } else {
               // Used when the person has no image, so no space is reserved for the hidden photo.
               params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            collapsingToolbarLayout.setLayoutParams(params);
        }
    }

    @Override
    protected void initializeContent() {

        // Local database lookup by the intent id; null means the record is not stored yet.
        mPerson = mDb.getPersonWithId(getObjectId());

        if (mPerson == null) {
            // On the first miss (no request made yet), content is downloaded; a later miss shows
            // the download error instead of retrying forever.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
            // Returning here keeps the rest of the method from dereferencing a null person.
            return;
        }

        CircleImageView photo = (CircleImageView) findViewById(R.id.activity_details_person_CIV_photo);
        if (!TextUtils.isEmpty(mPerson.img)) {
            // A target height of 0 keeps the aspect ratio, and onlyScaleDown leaves images
            // narrower than 2048 px untouched.
            Picasso.get().load(mPerson.img)
                    .resize(2048, 0).onlyScaleDown()  // scale down to at most 2048 px wide
                    .into(photo);

            // Tapping the photo opens it full screen in a zoomable PhotoView inside a dialog.
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityPersonDetails.this,
                            android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.dialog_custom_layout, null);
                    PhotoView customImage = (PhotoView) dialogView.findViewById(R.id.photoView);

                    Picasso.get().load(mPerson.img)
                            .resize(2048, 0).onlyScaleDown()  // resize the image
                            .placeholder(R.drawable.progress_animation)
                            .into(customImage);

                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display disp = wm.getDefaultDisplay();
                    Point size = new Point();
                    disp.getRealSize(size);
                    int height;
                    int width;
                    // Always takes the longer screen side as height. For example, a real size of
                    // 2340x1080 in landscape gives height 2340 and width 1080, the same as in
                    // portrait.
                    if (size.y > size.x) {
                        height = size.y;
                        width = size.x;
                    } else {
                        height = size.x;
                        width = size.y;
                    }
                    // Makes the inflated view at least as tall as the dialog window.
                    dialogView.setMinimumHeight(height);
                    dialogBuilder.setView(dialogView);

                    AlertDialog alertDialog = dialogBuilder.create();
                    alertDialog.show();
                    // The dialog window is sized to the computed portrait dimensions after it has
                    // been shown.
                    alertDialog.getWindow().setLayout(width, height);
                }
            });
        } else {
            // No image URL: the toolbar drops back to wrap content and the photo view is removed
            // from layout.
            prepareCollapsingToolbar(false);
            photo.setVisibility(View.GONE);
        }


        tvFunction.setText(mPerson.function);
        // Joins whichever of name and surname are non-null, adding a space only between two parts.
        // For example, "A" and "B" give "A B", surname "B" alone gives "B", and both null give an
        // empty name.
        StringBuilder name = new StringBuilder();
        if (mPerson.name != null) {
            name.append(mPerson.name);
        }
        if (mPerson.surname != null) {
            if (name.length() > 0) {
                name.append(" ");
            }
            name.append(mPerson.surname);
        }
        tvName.setText(name.toString());
        tvQuote.setText(mPerson.quote);

        // The description is parsed as HTML with HtmlTagsHandler handling extra tags, and
        // SafeLinkMovementMethod makes its links tappable.
        tvDescr.setText(Html.fromHtml(mPerson.descr, null, new HtmlTagsHandler()));
        tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());

        // Base-class helpers bind the email and phone values to their rows by view id.
        initMailTextView(R.id.activity_details_person_TV_email, mPerson.email);
        initPhoneTextView(R.id.activity_details_person_TV_phone, mPerson.phone);

        if (TextUtils.isEmpty(mPerson.email) && TextUtils.isEmpty(mPerson.phone)){
            findViewById(R.id.activity_details_person_LL_contact).setVisibility(View.GONE);
        }

        // The base class builds the social links, documents and social bar from this person.
        initializeSocialMedia(mPerson.socialMedia);
        initializeDocuments(mPerson.docs);
        initializeSocialContent(mPerson);
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // The loaded person doubles as the shared content; this is null before initializeContent
        // succeeds.
        return mPerson;
    }
    @Override
    protected String getObjectType() {
        // Type tag the base class uses for this screen's content.
        return "PERSON";
    }
}
