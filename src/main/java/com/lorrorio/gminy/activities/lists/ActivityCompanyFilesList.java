/*
 * Lists the documents of one company by title and opens the tapped one through DocumentOpen, using
 * its type and url. onCreate reads the documents once from mDb and keeps them in mDocs, whose
 * order matches the rows of the list. The click listener reads that same array by row position.
 * High contrast colours are applied in onResume, so they follow a mode change made while the
 * screen was hidden.
 */
package com.lorrorio.gminy.activities.lists;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityBase;
import com.lorrorio.gminy.adapters.CompanyDocumentsArrayAdapter;
import com.lorrorio.gminy.data.models.Document;
import com.lorrorio.gminy.utils.DocumentOpen;

/**
 * Documents of the company whose id comes in EXTRA_COMPANY_ID. Tapping one opens it as the files
 * list does.
 */
public class ActivityCompanyFilesList extends ActivityBase {

    /**
     * Key of the long extra that holds the company id; a missing extra gives 0.
     */
    public static final String EXTRA_COMPANY_ID = "company_id";

    private Document[] mDocs;
    private CoordinatorLayout coordinatorLayout;
    private TextView titleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        initToolbar();
        titleTV = findViewById(R.id.toolbar_TV_title);
        titleTV.setText(R.string.files);

        // The documents are read only once, so later changes in the database do not appear while
        // the screen stays open.
        mDocs = mDb.getCompanyDocs(getIntent().getLongExtra(EXTRA_COMPANY_ID, 0));
        // Without documents there is nothing to list, so the user is told and the screen closes.
        if (mDocs == null || mDocs.length == 0) {
            Toast.makeText(getApplicationContext(), R.string.data_missing, Toast.LENGTH_LONG).show();
            // The return stops onCreate before the list and its listener are set up, so the
            // listener never sees an empty array.
            finish();
            return;
        }

        // The titles are copied in array order, so row i shows mDocs[i]; for example, three
        // documents give titles[0] to titles[2].
        String[] titles = new String[mDocs.length];
        for (int i = 0; i < mDocs.length; i++) titles[i] = mDocs[i].title;

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new CompanyDocumentsArrayAdapter(this, R.layout.list_item_company_file, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mDocs directly, which works because the adapter was
                // built from titles in the same order.
                DocumentOpen.open(ActivityCompanyFilesList.this, mDocs[position].type, mDocs[position].url);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including right after onCreate on the first show.
        setHighContrast();
    }

    private void setHighContrast() {
        if (contrastStatus) {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            titleTV.setTextColor(getResources().getColor(R.color.colorContrastYellow));
        } else {
            coordinatorLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrayBackground));
            titleTV.setTextColor(getResources().getColor(R.color.colorWhite));
        }
        setContrastBackButtonToolbar();
    }
}
