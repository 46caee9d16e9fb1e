/*
 * Binds rows from a category cursor: a name, a rounded thumbnail loaded with Picasso, and a badge
 * with an item count. Column positions are looked up once in the constructor and reused by
 * bindView for every row. newView inflates the given layout and caches its child views in a
 * ViewHolder tag, which bindView reads back each time the view is recycled.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CouponCategoriesListAdapter extends ResourceCursorAdapter {

	private Activity mActivity;
	private int mLayout;
    private int mColumnIndexName;
    private int mColumnIndexThumb;
    private int mColumnIndexReadItems;
    private int mColumnIndexItems;
    private int mCornerRadiusPx;


	public CouponCategoriesListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery) {
		super(activity, layout, c, autoRequery);

		mActivity = activity;
		mLayout = layout;

        // getColumnIndex returns -1 for a missing column. These positions never change, so any
        // cursor swapped in later must keep the same column layout.
        mColumnIndexName = c.getColumnIndex("title");
        mColumnIndexThumb = c.getColumnIndex("thumb");
        mColumnIndexReadItems = c.getColumnIndex("read_items");
        mColumnIndexItems = c.getColumnIndex("items");


        // Corner radius in pixels, taken from the dp12 dimension for the current screen density.
        mCornerRadiusPx = mActivity.getResources().getDimensionPixelSize(R.dimen.dp12);
    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(mLayout, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tvName = (TextView) view.findViewById(R.id.list_item_category_TV_name);
		holder.imgThumb = (ImageView) view.findViewById(R.id.list_item_category_IMG_thumb);
		holder.unreadLay = (RelativeLayout) view.findViewById(R.id.list_item_lay_unread_items);
		holder.unreadTVNumber = (TextView) view.findViewById(R.id.list_item_TV_unread_items_number);

		// The tag lets bindView skip findViewById each time a row is recycled.
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// Set name
		String name = cursor.getString(mColumnIndexName);
		if (name != null) {
			holder.tvName.setText(name);
		} else {
			holder.tvName.setText("");
		}

		// Set thumb
		String thumb = cursor.getString(mColumnIndexThumb);

		// A recycled view may still have a load pending for its previous row. Cancelling it and
		// clearing the image first stops an old picture from appearing here, or staying, when this
		// row has no thumb.
		Picasso.get().cancelRequest(holder.imgThumb);
		holder.imgThumb.setImageBitmap(null);
		if (thumb != null && thumb.length() > 0) {

			// Width is capped at 2048 px and height follows the aspect ratio; onlyScaleDown leaves
			// smaller images at their own size.
			Picasso.get()
					.load(thumb)
					.transform(new RoundedCornersTransformation(mCornerRadiusPx, 0))
					.resize(2048, 0)
					.onlyScaleDown()
					.into(holder.imgThumb);

		}

        // Set unread items

        int readItems = cursor.getInt(mColumnIndexReadItems);
        int items = cursor.getInt(mColumnIndexItems);

        // The badge shows the items column, and zero or less hides it. For example, items = 5
        // shows a visible badge reading 5.
        if (items > 0) {
            holder.unreadLay.setVisibility(View.VISIBLE);
            holder.unreadTVNumber.setText(String.valueOf(items));
        } else {
            // A recycled view keeps the previous row's badge state, so it has to be hidden
            // explicitly here.
            if (holder.unreadLay.getVisibility() == View.VISIBLE)
                holder.unreadLay.setVisibility(View.GONE);
        }
	}

	private class ViewHolder {
		public TextView tvName;
		public ImageView imgThumb;
		public RelativeLayout unreadLay;
        public TextView unreadTVNumber;
	}

}
