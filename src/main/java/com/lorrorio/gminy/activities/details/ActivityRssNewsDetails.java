/*
 * Shows one RSS news item read from the local database by the id in the intent: its editorial,
 * publish date string, title and HTML description, plus a link handler that opens the item's url
 * in another app. It extends ActivityBase directly and loads the content at the end of onCreate,
 * once the views are bound. Contrast colors are applied after a successful load and again on each
 * resume.
 */
package com.lorrorio.gminy.activities.details;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.data.models.RssNews;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * RSS News Details Activity
 */
public class ActivityRssNewsDetails extends ActivityBase {

    /**
     * Intent extra key for the news id, read through getExtras().getLong.
     */
    public static final String EXTRA_NEWS_ID = "news_id";

    // Database objects -------------------------------------------
    private RssNews mNews;

    private TextView tvAuthor;
    private TextView tvPublDate;
    private TextView tvTitle;
    private TextView tvDescription;
    private TextView tvLink;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_details_rss_news);
        initToolbar();

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);

        tvAuthor = (TextView) findViewById(R.id.activity_details_rss_news_TV_author);
        tvPublDate = (TextView) findViewById(R.id.activity_details_rss_news_TV_publ_date);
        tvTitle = (TextView) findViewById(R.id.activity_details_rss_news_TV_title);
        tvDescription = (TextView) findViewById(R.id.activity_details_rss_news_TV_descr);
        tvLink = (TextView) findViewById(R.id.activity_details_rss_news_TV_www);

        // This must stay after the findViewById calls above, because initializeContent writes to
        // those fields.
        initializeContent();
    }

    protected void initializeContent() {
        // An absent id reads as 0 from getLong, which becomes a lookup for id 0.
        mNews = mDb.getRssNewsWithId(getIntent().getExtras().getLong(EXTRA_NEWS_ID));

        // A missing record leaves every view as the layout defines it and skips setHighContrast
        // here; onResume still applies the contrast afterwards.
        if (mNews != null) {
            // A null editorial or date is shown as an empty string, while the title is passed on
            // as it is.
            tvAuthor.setText(mNews.editorial != null ? mNews.editorial : "");
            tvPublDate.setText(mNews.publTsString != null ? mNews.publTsString : "");
            tvTitle.setText(mNews.title);
            // The description goes through HtmlTagsHandler for tags Html does not handle itself,
            // and the movement method lets its link spans respond to taps.
            tvDescription.setText(Html.fromHtml(mNews.descr, null, new HtmlTagsHandler()));
            tvDescription.setMovementMethod(SafeLinkMovementMethod.getInstance());

            setHighContrast();
        }
    }

    @Override
    protected void onResume() {
        // onResume follows onCreate, so on first launch with a found record the contrast is
        // applied twice; later resumes keep the colors in step with contrastStatus.
        super.onResume();
        setHighContrast();
    }

    /**
     * Every text view, the link included, is recolored in both branches, so each call fully
     * overwrites the previous scheme.
     */
    private void setHighContrast() {
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            tvAuthor.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvPublDate.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvDescription.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvTitle.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvLink.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            tvAuthor.setTextColor(getResources().getColor(R.color.colorText));
            tvPublDate.setTextColor(getResources().getColor(R.color.colorText));
            tvDescription.setTextColor(getResources().getColor(R.color.colorText));
            tvTitle.setTextColor(getResources().getColor(R.color.colorText));
            tvLink.setTextColor(getResources().getColor(R.color.colorText));
        }
        setContrastBackButtonToolbar();
    }

    /**
     * Public with a single View parameter, the signature a layout onClick attribute needs; an
     * unknown news item or a null or empty url does nothing.
     */
    public void onMoreClicked(View view) {
        if (mNews != null && mNews.url != null && mNews.url.length() > 0) {

            // The ACTION_VIEW intent with the parsed url is left to whatever app can open it; if
            // none is installed, the ActivityNotFoundException is caught and a message is shown
            // instead.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(mNews.url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showMessage(R.string.no_app_to_handle_intent);
            }
        }
    }
}
