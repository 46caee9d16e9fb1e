/*
 * Shows one event's full record. onCreate inflates the event layout and caches its views.
 * initializeContent, an override of the ActivitySocialDetails parent, then looks the event up in
 * mDb by the id in the launching intent and fills those views, or asks for a download when the
 * event is not stored yet. When the event has images, setupViewPager builds a header image pager
 * and the status bar turns translucent. setHighContrast recolours every cached view on each resume
 * and reads viewPager to choose the toolbar's transparency, while the content receiver is
 * registered in onResume and unregistered in onPause.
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
import androidx.fragment.app.Fragment;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.lorrorio.gminy.ContentFragment;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Event;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import xyz.santeri.wvp.WrappingFragmentStatePagerAdapter;
import xyz.santeri.wvp.WrappingViewPager;

public class ActivityEventDetails extends ActivitySocialDetails {

    /**
     * Intent extra key read by getObjectId; the launching intent must put the event id as a long
     * under this key, or the id falls back to 0.
     */
    public static final String EXTRA_EVENT_ID = "event_id";
    /**
     * Set by initializeContent and null until mDb returns a record; setupViewPager, its adapter
     * and getGminyShareContent all read it.
     */
    private Event mEvent;
    private TextView tvAuthor;
    private TextView tvName;
    private TextView tvOrganizerName;
    private TextView tvPublDate;
    private TextView tvLocation;
    private TextView tvEventDate;
    private TextView tvHeadline;
    private TextView tvPhone;
    private TextView tvPhoneContact;
    private TextView tvEmail;
    private TextView tvEmailContact;
    private TextView tvLocalizationContact;
    private TextView tvWwwContact;
    private TextView tvEditorial;
    private TextView tvDescription;
    private TextView tvComment;
    private TextView tvTitle;
    private TextView tvCategory;
    private LinearLayout layoutBar;
    private ImageView ivEmail;
    private ImageView ivPhone;
    private ImageView ivFavourite;
    /**
     * Assigned only in setupViewPager, so a non-null value means the header pager was built;
     * setHighContrast relies on that to pick the toolbar alpha.
     */
    private WrappingViewPager viewPager;
    private WormDotsIndicator wormDotsIndicator;
    private CoordinatorLayout coordinatorLayout;
    FrameLayout commentLayout;
    LinearLayout linearLayoutContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, because each lookup searches the
        // inflated hierarchy.
        setContentView(R.layout.activity_details_event);

        initToolbar();

        coordinatorLayout = findViewById(R.id.coordinator_layout);

        layoutBar = findViewById(R.id.activity_details_social_bar);
        // The bar icons and the comment counter are looked up inside the social bar, so their ids
        // only need to be unique within that bar.
        ivPhone = layoutBar.findViewById(R.id.activity_details_social_IMG_phone);
        ivEmail = layoutBar.findViewById(R.id.activity_details_social_IMG_mail);
        ivFavourite = layoutBar.findViewById(R.id.social_IMG_favourite);

        tvOrganizerName = findViewById(R.id.activity_details_event_TV_organizer);
        tvTitle = findViewById(R.id.activity_details_event_TV_title);

        commentLayout = layoutBar.findViewById(R.id.social_FL_comments_count);
        tvComment = commentLayout.findViewById(R.id.social_TV_comments_count);
        tvLocation = findViewById(R.id.activity_details_event_TV_location);

        linearLayoutContact = findViewById(R.id.activity_details_event_LL_organizer);
        // Contact views are searched within the organizer block, which initializeContent hides as
        // a whole when the event has no organizer, phone or email.
        tvPhoneContact = linearLayoutContact.findViewById(R.id.activity_details_event_TV_phone);
        tvEmailContact = linearLayoutContact.findViewById(R.id.activity_details_event_TV_email);
        tvEditorial = linearLayoutContact.findViewById(R.id.tvOrganizer);

        tvAuthor = findViewById(R.id.activity_details_event_TV_author);
        tvPublDate = findViewById(R.id.activity_details_event_TV_publ_date);
        // tvName and tvTitle resolve to the same view id; initializeContent writes the title
        // through tvName while setHighContrast colours it through tvTitle.
        tvName = findViewById(R.id.activity_details_event_TV_title);
        tvEventDate = findViewById(R.id.activity_details_event_TV_event_date);
        tvHeadline = findViewById(R.id.activity_details_event_TV_headline);
        tvDescription = findViewById(R.id.activity_details_event_TV_descr);
    }

    /**
     * Called only from initializeContent after it has checked that mEvent has at least one image.
     * The adapter reads mEvent.imgs on every call rather than holding its own copy of the array.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager1);
        viewPager.setAdapter(new WrappingFragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page is a ContentFragment for the image URL at that index; position runs
                // from 0 to getCount() - 1.
                return ContentFragment.newInstance(mEvent.imgs[position].url);
            }

            @Override
            public int getCount() {
                // A null or empty image array yields zero pages, so the pager shows nothing
                // instead of indexing into the array.
                if (mEvent.imgs != null && mEvent.imgs.length > 0) {
                    return mEvent.imgs.length;
                }
                return 0;
            }
        });
        wormDotsIndicator = findViewById(R.id.worm_dots_indicator);
        wormDotsIndicator.setViewPager(viewPager);
        // Dots appear only with more than one page: 3 images show them, 1 image hides them with
        // GONE so they take no space.
        if (mEvent.imgs != null && mEvent.imgs.length > 1) {
            wormDotsIndicator.setVisibility(View.VISIBLE);
        } else {
            wormDotsIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    protected long getObjectId() {
        // Without the extra this returns 0, which is then passed to mDb.getEventWithId like any
        // other id.
        return getIntent().getLongExtra(EXTRA_EVENT_ID, 0);
    }

    @Override
    protected void initializeContent() {
        mEvent = mDb.getEventWithId(getObjectId());
        if (mEvent == null) {
            // On a miss, the first attempt (contentRequestsCount 0 or less) asks the parent to
            // download the category content; once a request has been made, a further miss shows
            // the download error dialog instead of requesting again.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);

            }
        } else {
            // With images the toolbar sits over the pager and the status bar turns translucent;
            // without them the toolbar gets a solid colour, the contrast colour or the primary
            // colour depending on contrastStatus.
            if (mEvent.imgs != null && mEvent.imgs.length > 0) {
                setupViewPager();
                setTranslucentStatusBar(getWindow());
            } else {
                Toolbar toolbar = findViewById(R.id.toolbar);
                if (contrastStatus) {
                    toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorContrast));
                } else {
                    toolbar.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                }
            }

            // Joins author and editorial with ", " only when both are non-empty: author "A" with
            // editorial "B" gives "A, B", an empty author gives "B", and an empty editorial leaves
            // the author alone.
            StringBuilder sb = new StringBuilder();
            sb.append(mEvent.author);

            if (!TextUtils.isEmpty(mEvent.editorial)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(mEvent.editorial);
            }
            tvAuthor.setText(sb.toString());

            // Publication and event timestamps are both formatted by DateHelper.tsToDateTime.
            tvPublDate.setText(DateHelper.tsToDateTime(mEvent.publTs));
            tvName.setText(mEvent.title);
            tvEventDate.setText(DateHelper.tsToDateTime(mEvent.eventTs));
            initAddressTextView(R.id.activity_details_event_TV_location, mEvent.addr);
            // Abstract and description are HTML; Html.fromHtml passes tags it does not handle
            // itself to HtmlTagsHandler, and SafeLinkMovementMethod makes links in the result
            // respond to taps.
            tvHeadline.setText(Html.fromHtml(mEvent.abstr, null, new HtmlTagsHandler()));
            tvHeadline.setMovementMethod(SafeLinkMovementMethod.getInstance());
            tvDescription.setText(Html.fromHtml(mEvent.descr, null, new HtmlTagsHandler()));
            tvDescription.setMovementMethod(SafeLinkMovementMethod.getInstance());

            initContactTextView(R.id.activity_details_event_TV_organizer, mEvent.organizer);
            initPhoneTextView(R.id.activity_details_event_TV_phone, mEvent.phone);
            initMailTextView(R.id.activity_details_event_TV_email, mEvent.email);

            // The whole organizer block is hidden only when organizer, phone and email are all
            // empty; any one of them keeps it shown.
            if (TextUtils.isEmpty(mEvent.organizer) && TextUtils.isEmpty(mEvent.phone) && TextUtils.isEmpty(mEvent.email)) {
                findViewById(R.id.activity_details_event_LL_organizer).setVisibility(View.GONE);
            }

            // Runs last, after every detail view has been filled from the loaded event.
            initializeSocialContent(mEvent);
        }
    }

    /**
     * Applies either the contrast palette (yellow text, contrast backgrounds, _hc icons) or the
     * normal palette to every cached view, the bar icons and the toolbar, following contrastStatus
     * as it stands at each resume.
     */
    private void setHighContrast() {
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvAuthor.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEventDate.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvOrganizerName.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDescription.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvHeadline.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPublDate.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvLocation.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEditorial.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEmailContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPhoneContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            // Drawables are given as resource ids at the left position only; the zeros clear top,
            // right and bottom.
            tvEmailContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_message_hc, 0, 0, 0);
            tvPhoneContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_phone_hc, 0, 0, 0);
            tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_location_hc, 0, 0, 0);
            tvEventDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_calendar_hc, 0, 0, 0);
            tvPhoneContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_phone_hc, 0, 0, 0);
            tvOrganizerName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_user_hc, 0, 0, 0);

            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            ivPhone.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            ivEmail.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_hc, 0, 0, 0);

            Toolbar myToolbar = findViewById(R.id.toolbar);
            if (myToolbar != null) {
                setSupportActionBar(myToolbar);
                // Alpha 0 makes the toolbar background fully transparent over the header images
                // while keeping it as the action bar; without images it keeps its solid colour.
                myToolbar.getBackground().setAlpha(viewPager != null ? 0 : 255);
            }
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));

            tvOrganizerName.setTextColor(getResources().getColor(R.color.colorText));
            tvAuthor.setTextColor(getResources().getColor(R.color.colorText));
            tvTitle.setTextColor(getResources().getColor(R.color.colorText));
            tvEventDate.setTextColor(getResources().getColor(R.color.colorText));
            tvDescription.setTextColor(getResources().getColor(R.color.colorText));
            tvHeadline.setTextColor(getResources().getColor(R.color.colorText));
            tvPublDate.setTextColor(getResources().getColor(R.color.colorText));
            tvLocation.setTextColor(getResources().getColor(R.color.colorText));
            tvEditorial.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvEmailContact.setTextColor(getResources().getColor(R.color.colorText));
            tvPhoneContact.setTextColor(getResources().getColor(R.color.colorText));
            tvLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_location, 0, 0, 0);
            tvEventDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_calendar, 0, 0, 0);
            tvOrganizerName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_user, 0, 0, 0);
            tvEmailContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_message, 0, 0, 0);
            tvPhoneContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_phone, 0, 0, 0);

            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ivPhone.setColorFilter(getResources().getColor(R.color.colorWhite));
            ivEmail.setColorFilter(getResources().getColor(R.color.colorWhite));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorWhite));
            tvComment.setTextColor(getResources().getColor(R.color.colorWhite));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_white, 0, 0, 0);
            Toolbar myToolbar = findViewById(R.id.toolbar);
            if (myToolbar != null) {
                setSupportActionBar(myToolbar);
                // Before initializeContent has built the pager, viewPager is still null, so a
                // resume at that point leaves the toolbar opaque.
                myToolbar.getBackground().setAlpha(viewPager != null ? 0 : 255);
            }
        }
        // Runs after either branch, once the toolbar has been set as the action bar.
        setContrastBackButtonToolbar();
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // Null until initializeContent has found the event in mDb.
        return mEvent;
    }

    @Override
    public void onResume() {
        // Registration brackets the resumed period: added here before the parent's onResume and
        // removed in onPause after the parent's onPause.
        registerContentReceiver();
        super.onResume();
        // Recolouring runs on every resume, after the parent's onResume has finished.
        setHighContrast();

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterContentReceiver();
    }

    @Override
    protected String getObjectType() {
        // Object kind returned to the parent alongside getObjectId; the news screen returns
        // "NEWS".
        return "EVENT";
    }
}
