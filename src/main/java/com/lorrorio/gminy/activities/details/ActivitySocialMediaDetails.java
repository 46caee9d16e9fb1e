/*
 * Helpers that subclass initializeContent implementations call to bind the web link, the social
 * media and document link lists, and the image gallery. Each list is rebuilt from scratch and
 * hidden when it ends up empty, so binding again on every resume gives the same rows.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.GalleryPagerAdapter;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.data.models.SocialMedia;
import com.lorrorio.gminy.utils.DocumentOpen;

/**
 * Detail screens of people, places and companies: adds the web link, social media links,
 * documents and the image gallery. The arrays come from JSON and may be null.
 */
public abstract class ActivitySocialMediaDetails extends ActivitySocialDetails {

    protected void initWebTextView(int viewId, final String url) {
        // The URL is parsed as it is, without adding a scheme.
        initActionTextView(viewId, url, v -> openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    protected void initializeSocialMedia(SocialMedia[] socialMedia) {
        LinearLayout container = findViewById(R.id.activity_details_LL_social_media);
        // Content is bound again on every resume, so old rows are dropped first.
        container.removeAllViews();
        if (socialMedia != null) {
            for (final SocialMedia media : socialMedia) {
                // e.g. "facebook" is shown as "Facebook"
                String label = TextUtils.isEmpty(media.type) ? media.url
                        : media.type.substring(0, 1).toUpperCase() + media.type.substring(1);
                // The final loop variable is captured, so each row opens its own URL. An entry
                // with an empty type shows its URL as the label.
                addLinkRow(container, label, v -> openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(media.url))));
            }
        }
        // Visibility depends on the rows actually added, so a null or empty array hides the block.
        container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    protected void initializeDocuments(Document[] documents) {
        LinearLayout container = findViewById(R.id.activity_details_LL_documents);
        container.removeAllViews();
        if (documents != null) {
            for (final Document document : documents) {
                // The document's type and URL are passed to DocumentOpen.open, which decides how
                // the document is opened.
                addLinkRow(container, document.title,
                        v -> DocumentOpen.open(ActivitySocialMediaDetails.this, document.type, document.url));
            }
        }
        container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    protected void initializeGallery(Image[] images) {
        ViewPager viewPager = findViewById(R.id.viewpager1);
        // The adapter is given the array even when it is null; the pager is hidden in that case.
        viewPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager(), images));
        viewPager.setVisibility(images != null && images.length > 0 ? View.VISIBLE : View.GONE);
        WormDotsIndicator wormDotsIndicator = findViewById(R.id.worm_dots_indicator);
        wormDotsIndicator.setViewPager(viewPager);
        // The dots are shown only for two or more images.
        wormDotsIndicator.setVisibility(images != null && images.length > 1 ? View.VISIBLE : View.GONE);
    }

    private void addLinkRow(LinearLayout container, String text, View.OnClickListener listener) {
        // Each row uses the list_item_company_file layout. The text colour follows contrastStatus
        // at the time of binding, so a contrast change shows on the next bind.
        View row = getLayoutInflater().inflate(R.layout.list_item_company_file, container, false);
        TextView title = row.findViewById(R.id.list_item_company_file_TV_title);
        title.setText(text);
        title.setTextColor(getResources().getColor(contrastStatus ? R.color.colorContrastYellow : R.color.colorText));
        row.setOnClickListener(listener);
        container.addView(row);
    }
}
