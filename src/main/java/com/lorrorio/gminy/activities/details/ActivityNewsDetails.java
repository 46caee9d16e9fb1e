/*
 * Shows one news item. onCreate inflates the news layout and caches its views. initializeContent
 * then loads the item from mDb by the intent's id, fills the texts, author photo, category and
 * editorial contacts, and finally applies the colour palette through setHighContrast. A missing
 * item first triggers a download request and, on a later miss, an error dialog. With images the
 * header becomes a pager from setupViewPager and the toolbar turns transparent over it, otherwise
 * the toolbar is solid and a static author photo view is used; colours are applied per loaded item
 * rather than on each resume.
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
import com.lorrorio.gminy.data.models.News;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.ImageLoaderHelper;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import de.hdodenhof.circleimageview.CircleImageView;

import xyz.santeri.wvp.WrappingFragmentStatePagerAdapter;
import xyz.santeri.wvp.WrappingViewPager;

public class ActivityNewsDetails extends ActivitySocialDetails {

    /**
     * Intent extra key read by getObjectId; the news id must be stored as a long under it, or 0 is
     * used.
     */
    public static final String EXTRA_NEWS_ID = "news_id";
    /**
     * Null until initializeContent finds the item; setHighContrast is only reached once it is
     * non-null, and setupViewPager, getGminyShareContent and the adapter all read it.
     */
    private News mNews;
    private TextView tvAuthor;
    private TextView tvCategory;
    private TextView tvPublDate;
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
    private LinearLayout layoutBar;
    private ImageView ivEmail;
    private ImageView ivPhone;
    private ImageView ivFavourite;
    /**
     * Set only in setupViewPager; toolbar alpha here is decided from mNews.imgs rather than from
     * this field.
     */
    private WrappingViewPager viewPager;
    private WormDotsIndicator wormDotsIndicator;
    private CoordinatorLayout coordinatorLayout;
    FrameLayout commentLayout;
    LinearLayout linearLayoutContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the lookups below, since each findViewById searches this inflated
        // layout.
        setContentView(R.layout.activity_details_news);

        coordinatorLayout = findViewById(R.id.coordinator_layout);

        initToolbar();

        layoutBar = findViewById(R.id.activity_details_social_bar);
        ivPhone = layoutBar.findViewById(R.id.activity_details_social_IMG_phone);
        ivEmail = layoutBar.findViewById(R.id.activity_details_social_IMG_mail);
        ivFavourite = layoutBar.findViewById(R.id.social_IMG_favourite);

        // The comment counter sits inside a frame within the social bar, so it is resolved through
        // both parents.
        commentLayout = layoutBar.findViewById(R.id.social_FL_comments_count);
        tvComment = commentLayout.findViewById(R.id.social_TV_comments_count);

        // The editorial block holds phone, email and editorial views, and initializeContent hides
        // it when both phone and email are empty.
        linearLayoutContact = findViewById(R.id.activity_details_news_LL_editorial);
        tvPhoneContact = linearLayoutContact.findViewById(R.id.activity_details_news_TV_phone);
        tvEmailContact = linearLayoutContact.findViewById(R.id.activity_details_news_TV_email);
        tvEditorial = linearLayoutContact.findViewById(R.id.tvEditorial);

        tvCategory = findViewById(R.id.activity_details_news_TV_category);
        tvAuthor = findViewById(R.id.activity_details_news_TV_author);
        tvPublDate = findViewById(R.id.activity_details_news_TV_publ_date);
        tvTitle = findViewById(R.id.activity_details_news_TV_title);
        tvHeadline = findViewById(R.id.activity_details_news_TV_headline);
        tvDescription = findViewById(R.id.activity_details_news_TV_descr);
    }

    @Override
    protected long getObjectId() {
        // Returns 0 when the extra is missing, and that value goes to mDb.getNewsWithId unchanged.
        return getIntent().getLongExtra(EXTRA_NEWS_ID, 0);
    }

    @Override
    protected void initializeContent() {
        mNews = mDb.getNewsWithId(getObjectId());

        if (mNews == null) {
            // The first miss (contentRequestsCount 0 or less) requests a download of the category
            // content; a miss after a request has already been made shows the download error
            // dialog instead.
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
        } else {
            // Images switch the header to the pager with a translucent status bar; without them
            // the toolbar takes a solid contrast or primary colour.
            if (mNews.imgs != null && mNews.imgs.length > 0) {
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

            // Runs before the texts so the right photo view and divider are visible for the header
            // chosen above.
            initializeAuthorPhoto(mNews);

            // The category label comes from mDb by the item's categoryId, not from a name stored
            // on the news record.
            String cName = mDb.getCategoryName(mNews.categoryId);
            tvCategory.setText(cName);

            // Author and editorial are joined with ", " only when both are non-empty: "A" and "B"
            // give "A, B", an empty author gives "B".
            StringBuilder sb = new StringBuilder();
            sb.append(mNews.author);

            if (!TextUtils.isEmpty(mNews.editorial)) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(mNews.editorial);
            }
            tvAuthor.setText(sb.toString());

            tvPublDate.setText(DateHelper.tsToDateTime(mNews.publTs));
            tvTitle.setText(mNews.title);
            // Both HTML fields use HtmlTagsHandler for tags Html.fromHtml leaves to a tag handler,
            // and SafeLinkMovementMethod so links in them respond to taps.
            tvHeadline.setText(Html.fromHtml(mNews.abstr, null, new HtmlTagsHandler()));
            tvHeadline.setMovementMethod(SafeLinkMovementMethod.getInstance());
            tvDescription.setText(Html.fromHtml(mNews.descr, null, new HtmlTagsHandler()));
            tvDescription.setMovementMethod(SafeLinkMovementMethod.getInstance());
            initMailTextView(R.id.activity_details_news_TV_email, mNews.email);
            initPhoneTextView(R.id.activity_details_news_TV_phone, mNews.phone);

            // Hidden only when both email and phone are empty; either one keeps the editorial
            // block visible.
            if (TextUtils.isEmpty(mNews.email) && TextUtils.isEmpty(mNews.phone)) {
                findViewById(R.id.activity_details_news_LL_editorial).setVisibility(View.GONE);
            }

            initializeSocialContent(mNews);

            // Colours are applied last, once every view holds its content and mNews is known to be
            // non-null.
            setHighContrast();
        }
    }

    /**
     * Switches every cached view, the bar icons and the toolbar between the contrast palette and
     * the normal palette according to contrastStatus.
     */
    private void setHighContrast() {
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvAuthor.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvCategory.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDescription.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvHeadline.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPublDate.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEditorial.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvEmailContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPhoneContact.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            // Only the left drawable is set; the zeros clear the other three positions.
            tvEmailContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_message_hc, 0, 0, 0);
            tvPhoneContact.setCompoundDrawablesWithIntrinsicBounds(R.drawable.vertical_phone_hc, 0, 0, 0);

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
                myToolbar.getBackground().setAlpha(mNews.imgs != null && mNews.imgs.length > 0 ? 0 : 255);
            }

        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvAuthor.setTextColor(getResources().getColor(R.color.colorText));
            tvTitle.setTextColor(getResources().getColor(R.color.colorText));
            tvCategory.setTextColor(getResources().getColor(R.color.colorText));
            tvDescription.setTextColor(getResources().getColor(R.color.colorText));
            tvHeadline.setTextColor(getResources().getColor(R.color.colorText));
            tvPublDate.setTextColor(getResources().getColor(R.color.colorText));
            tvTitle.setTextColor(getResources().getColor(R.color.colorText));
            tvEditorial.setTextColor(getResources().getColor(R.color.colorPrimary));
            tvEmailContact.setTextColor(getResources().getColor(R.color.colorText));
            tvPhoneContact.setTextColor(getResources().getColor(R.color.colorText));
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
                // Same alpha rule as the contrast branch, reading the image array of the loaded
                // item.
                myToolbar.getBackground().setAlpha(mNews.imgs != null && mNews.imgs.length > 0 ? 0 : 255);
            }
        }
        // Runs after either palette has been applied and the toolbar set as the action bar.
        setContrastBackButtonToolbar();
    }

    /**
     * Must only be called with mNews holding at least one image, because the dots check reads
     * mNews.imgs.length directly; initializeContent ensures this before calling.
     */
    private void setupViewPager() {
        viewPager = findViewById(R.id.viewpager1);
        viewPager.setAdapter(new WrappingFragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // One ContentFragment per image URL, with position running from 0 to getCount() -
                // 1.
                return ContentFragment.newInstance(mNews.imgs[position].url);
            }

            @Override
            public int getCount() {
                // Returns 0 when the item or its images are absent, so the pager then has no
                // pages.
                if (mNews != null && mNews.imgs != null && mNews.imgs.length > 0) {
                    return mNews.imgs.length;
                }
                return 0;
            }
        });
        wormDotsIndicator = findViewById(R.id.worm_dots_indicator);
        wormDotsIndicator.setViewPager(viewPager);
        // Two or more images show the dots; a single image hides them with GONE.
        if (mNews.imgs.length > 1) {
            wormDotsIndicator.setVisibility(View.VISIBLE);
        } else {
            wormDotsIndicator.setVisibility(View.GONE);
        }

    }

    @Override
    protected SocialContent getGminyShareContent() {
        // Null until initializeContent has loaded the item from mDb.
        return mNews;
    }

    /**
     * With images the overlapping photo and divider line are shown and the static photo hidden;
     * without images the reverse. If the item has no photo URL, the chosen view is hidden and the
     * line shown in both cases, e.g. no images and no URL leaves only the line visible.
     */
    private void initializeAuthorPhoto(News n) {
        CircleImageView civAuthorPhotoStatic = findViewById(R.id.activity_details_news_CIV_author_photo_static);
        CircleImageView civAuthorPhoto = findViewById(R.id.activity_details_news_CIV_author_photo);
        View line = findViewById(R.id.activity_details_news_IMG_line);

        // the author photo view used depends on whether the header has images
        CircleImageView circleImageView;
        if (n.imgs != null && n.imgs.length > 0) {
            civAuthorPhoto.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            civAuthorPhotoStatic.setVisibility(View.GONE);
            circleImageView = civAuthorPhoto;
        } else {
            civAuthorPhoto.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            civAuthorPhotoStatic.setVisibility(View.VISIBLE);
            circleImageView = civAuthorPhotoStatic;
        }
        // The shared ImageLoaderHelper instance, built with the application context, loads the URL
        // into whichever view was chosen above.
        if (!TextUtils.isEmpty(n.authorPhoto)) {
            // download and show
            ImageLoaderHelper.getImageLoaderInstance(getApplicationContext()).displayImage(n.authorPhoto, circleImageView);
        } else {
            circleImageView.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        // Registered before the parent's onResume and removed in onPause after the parent's
        // onPause, so each resume is matched by one unregister.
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
        // Object kind returned to the parent alongside getObjectId; the event screen returns
        // "EVENT".
        return "NEWS";
    }
}
