/*
 * Lists RSS categories, reusing the category list screen but overriding how its rows are loaded
 * and where a tap leads. The first fill builds the adapter, and later fills close the old cursor
 * and swap in a fresh query. A tapped category opens the RSS news list filtered by that category's
 * id.
 */
package com.lorrorio.gminy.activities.lists;

import android.content.Intent;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.adapters.RssCategoriesListAdapter;

public class ActivityRssCategoriesList extends ActivityCategoriesList {

    @Override
    protected void populateListView() {
        boolean isFirstLoad;

        // A null cursor marks the first fill, when no adapter exists yet.
        if (mCursor == null) {
            isFirstLoad = true;
        } else {
            mCursor.close();
            isFirstLoad = false;
        }

        //Get the categories from the Database
        mCursor = mDb.getCategories(mModuleId, mParentCategoryId);

        if (isFirstLoad) {
            mAdapter = new RssCategoriesListAdapter(this, R.layout.list_item_rss_category, mCursor, false, contrastStatus);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.changeCursor(mCursor);
        }
    }

    @Override
    protected void goToCategoryContents(long categoryId) {
        Intent intent = new Intent(this, ActivityRssNewsList.class);
        intent.putExtra(ActivityRssNewsList.EXTRA_PARENT_CATEGORY_ID, categoryId);
        startActivity(intent);
    }
}
