/*
 * Shows favourites of mixed object types in one list. It reads each row's object_type and hands
 * building and binding to the static methods of that type's adapter. getItemViewType turns the
 * type into a view type number so the list recycles a view only into a row of the same kind. A
 * cache keyed by position saves reading the cursor again, and bindView makes each row open its
 * details through the hosting activity.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.lorrorio.gminy.activities.common.ActivityFavouritesList;

public class FavouritesListAdapter extends SocialListAdapter {

	private static boolean contrastStatus;
    /**
     * Maps each row position to its object_type. The entries are valid only for the current
     * cursor, so the cache is cleared in the constructor and in changeCursor.
     */
    private final SparseArray<String> typesCache = new SparseArray<>();
	private ActivityFavouritesList mActivity;

	public FavouritesListAdapter(ActivityFavouritesList activity, Cursor c, boolean autoRequery, SocialListInteraction listInteraction, boolean contrastStatus) {
		super(activity, 0, c, autoRequery, listInteraction, contrastStatus);
        clearCache();
		this.contrastStatus=contrastStatus;
		// Rows are built by the static methods of each type's adapter, which read that adapter's flag.
		PlacesListAdapter.contrastStatus = EventsListAdapter.contrastStatus = NewsListAdapter.contrastStatus = FilesListAdapter.contrastStatus = CompaniesListAdapter.contrastStatus
				= PollsListAdapter.contrastStatus = ReportsListAdapter.contrastStatus = RadioListAdapter.contrastStatus = PeoplesListAdapter.contrastStatus = contrastStatus;
		mActivity = activity;
	}

	private void clearCache() {
		typesCache.clear();
	}
	
	@Override
	public int getViewTypeCount() {
		// Must be greater than the largest number getItemViewType returns; those numbers run from
		// 0 to 10, eleven in all.
		return 11;
	}
	
	@Override
	public int getItemViewType(int position) {
        String type = typesCache.get(position, null);

        if(type == null) {
            // For a CursorAdapter, getItem moves the shared cursor to this position and returns
            // it.
            Cursor cursor = (Cursor) getItem(position);
            type = cursor.getString(cursor.getColumnIndex("object_type"));
            // append is suited to positions arriving in rising order but also works for any order.
            typesCache.append(position, type);
        }

		// PERSON and any type not listed fall through to 0, so person rows share view type 0 with
		// unknown types.
		switch(type) {
		case "PLACE":
			return 1;
		case "EVENT":
			return 2;
		case "NEWS":
			return 3;
		case "TEXT":
			return 4;
		case "FILE":
			return 5;
		case "COMPANY":
			return 6;
		case "POLL":
			return 7;
		case "BUDGETPROJECT":
			return 8;
		case "REPORT":
			return 9;
		case "RADIO":
			return 10;
			
		default:
			return 0;
		}
	}

    @Override
    public void changeCursor(Cursor cursor) {
        super.changeCursor(cursor);
        // After the swap, cached positions would describe rows from the old cursor, so the cache
        // is emptied.
        clearCache();
    }

    @Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Get view for every item ( and every view type )
		String type = cursor.getString(cursor.getColumnIndex("object_type"));
		
		// Each case inflates that type's own layout, using the same type strings as
		// getItemViewType plus PERSON.
		switch(type) {
		case "PLACE":
			return PlacesListAdapter.buildNewView(context, parent);
		case "EVENT":
			return EventsListAdapter.buildNewView(context, parent);
		case "NEWS":
			return NewsListAdapter.buildNewView(context, parent);
		case "TEXT":
			return TextsListAdapter.buildNewView(context, parent);
		case "FILE":
			return FilesListAdapter.buildNewView(context, parent);
		case "COMPANY":
			return CompaniesListAdapter.buildNewView(context, parent);
		case "POLL":
			return PollsListAdapter.buildNewView(context, parent);
		case "BUDGETPROJECT":
			return BudgetProjectsListAdapter.buildNewView(context, parent);
		case "REPORT":
			return ReportsListAdapter.buildNewView(context, parent);
		case "RADIO":
			return RadioListAdapter.buildNewView(context, parent);
		case "PERSON":
			return PeoplesListAdapter.buildNewView(context, parent);
			
		default:
			// Invalid view type
			return null;
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Bind view for every item type
		final String type = cursor.getString(cursor.getColumnIndex("object_type"));
		final long id = cursor.getLong(cursor.getColumnIndex("_id"));
		final long moduleId = cursor.getLong(cursor.getColumnIndex("module_id"));
		final long parentCategoryId = cursor.getLong(cursor.getColumnIndex("parent_cat_id"));
		
		// A new listener is set on every bind so a recycled view opens the row it now shows. Its
		// values are read before the cursor moves on.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.showDetails(type, id, moduleId, parentCategoryId);
			}
		});
		
		// The binders take different arguments: TEXT, FILE and POLL take no corner radius, and
		// RADIO takes no interaction handler. A type not listed here gets only the click listener.
		switch(type) {
		case "PLACE":
			PlacesListAdapter.bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
			break;
		case "EVENT":
			EventsListAdapter.bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
			break;
		case "NEWS":
			NewsListAdapter.bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
			break;
		case "TEXT":
			TextsListAdapter.bindNewView(view, cursor, mListInteraction);
			break;
		case "FILE":
			FilesListAdapter.bindNewView(view, cursor, mListInteraction);
			break;
		case "COMPANY":
			CompaniesListAdapter.bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
			break;
		case "POLL":
			PollsListAdapter.bindNewView(view, cursor, mListInteraction);
			break;
		case "BUDGETPROJECT":
			BudgetProjectsListAdapter.bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
			break;
		case "REPORT":
			ReportsListAdapter.bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
			break;
		case "RADIO":
			RadioListAdapter.bindNewView(view, cursor, mCornerRadiusPx);
			break;
		case "PERSON":
			PeoplesListAdapter.bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
			break;
		}
	}

}
