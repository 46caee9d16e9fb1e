/*
 * Shows one obituary read from the local database: the name, the date of death, an optional age,
 * an HTML description, a photo and a button with the condolence count. Views are found once in
 * onCreate, and the data is read again on every resume. A missing record opens the download-error
 * dialog and no download is requested. The button opens the shared comments list for this
 * obituary.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractCommentsList;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.activities.common.ActivityCommentsList;
import com.lorrorio.gminy.data.models.Obit;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

/**
 * Detail screen of one obituary, read from the local database by the id in EXTRA_OBIT_ID. An
 * obituary has no likes or favourites; its comments are the condolences.
 */
public class ActivityObitDetails extends ActivityBase {

    /**
     * Intent extra key for the obituary id. It is read with 0 as the default, both for loading and
     * for the comments screen.
     */
    public static final String EXTRA_OBIT_ID = "obit_id";

    private CoordinatorLayout coordinatorLayout;
    private TextView tvName;
    private TextView tvDate;
    private TextView tvAge;
    private TextView tvDescr;
    private Button btnCondolences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_obit);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        initToolbar();
        ((TextView) findViewById(R.id.toolbar_TV_title)).setText(R.string.obits);

        tvName = findViewById(R.id.activity_details_obit_TV_name);
        tvDate = findViewById(R.id.activity_details_obit_TV_date);
        tvAge = findViewById(R.id.activity_details_obit_TV_age);
        tvDescr = findViewById(R.id.activity_details_obit_TV_descr);
        btnCondolences = findViewById(R.id.activity_details_obit_BTN_condolences);
        btnCondolences.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityObitDetails.this, ActivityCommentsList.class);
                // The comments screen gets the same id with object type "OBIT". This is the type
                // under which condolences are stored and counted.
                intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_ID, getIntent().getLongExtra(EXTRA_OBIT_ID, 0));
                intent.putExtra(ActivityAbstractCommentsList.EXTRA_OBJECT_TYPE, "OBIT");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so condolences added on the comments screen are counted.
        initializeContent();
    }

    private void initializeContent() {
        Obit obit = mDb.getObitWithId(getIntent().getLongExtra(EXTRA_OBIT_ID, 0));
        // Unlike the budget project screen, a miss here goes straight to the error dialog with no
        // download attempt.
        if (obit == null) {
            offlineMessageDialog(R.string.download_data_error);
            return;
        }

        // "Name Surname", skipping a missing part, as in the obituaries list.
        StringBuilder sb = new StringBuilder();
        if (obit.name != null) sb.append(obit.name);
        if (obit.surname != null) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(obit.surname);
        }
        tvName.setText(sb.toString());
        // The stored timestamp is formatted by DateHelper.tsToDate and placed into the
        // obit_died_at string.
        tvDate.setText(getString(R.string.obit_died_at, DateHelper.tsToDate(obit.date)));
        // An age of 0 or below hides the age row.
        if (obit.age > 0) {
            tvAge.setVisibility(View.VISIBLE);
            tvAge.setText(getString(R.string.obit_age, obit.age));
        } else {
            tvAge.setVisibility(View.GONE);
        }
        tvDescr.setText(obit.descr != null ? Html.fromHtml(obit.descr, null, new HtmlTagsHandler()) : "");
        tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());
        // The count comes from the stored comments value, which is why the record is read again on
        // resume.
        btnCondolences.setText(getString(R.string.obit_condolences_count, obit.comments));

        ImageView ivPhoto = findViewById(R.id.activity_details_obit_IMG_photo);
        if (!TextUtils.isEmpty(obit.photo)) {
            ivPhoto.setVisibility(View.VISIBLE);
            // A height of 0 keeps the aspect ratio, and onlyScaleDown leaves smaller images as
            // they are. For example, a 4000×3000 photo loads as 2048×1536, while a 1200×900 one
            // stays 1200×900.
            Picasso.get().load(obit.photo).resize(2048, 0).onlyScaleDown().into(ivPhoto);
        } else {
            ivPhoto.setVisibility(View.GONE);
        }
        // Called after binding on every resume, so a contrast change made on another screen shows
        // on return.
        setHighContrast();
    }

    /**
     * Only the background and the four text views are recoloured; the condolences button keeps its
     * layout style.
     */
    private void setHighContrast() {
        int text = getResources().getColor(contrastStatus ? R.color.colorContrastYellow : R.color.colorText);
        coordinatorLayout.setBackgroundColor(getResources().getColor(contrastStatus ? R.color.colorContrast : R.color.colorLightGrayBackground));
        tvName.setTextColor(text);
        tvDate.setTextColor(text);
        tvAge.setTextColor(text);
        tvDescr.setTextColor(text);
        setContrastBackButtonToolbar();
    }
}
