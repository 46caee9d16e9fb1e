/*
 * Binds coupon rows from a cursor: a title, a company line, a rounded photo, and a dot for
 * unvisited items. The constructor resolves column positions and the corner radius. newView
 * inflates the layout, applies the contrast colours once and stores a ViewHolder. bindView then
 * fills that holder from the current cursor row.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CouponsListAdapter extends ResourceCursorAdapter {

	private Activity mActivity;
	private int mLayout;

	private int mColumnIndexName;
	private int mColumnIndexCompanyName;
	private int mColumnIndexCompanyAddress;
	private int mColumnIndexThumb;
	private int mColumnIndexVisited;
	private int mCornerRadiusPx;
	/**
	 * The field is static, so every instance shares it and the last constructor's value wins.
	 * Views already built keep the colours they received in newView.
	 */
	private static boolean contrastStatus;


	public CouponsListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, boolean contrastStatus) {
		super(activity, layout, c, autoRequery);

		mActivity = activity;
		mLayout = layout;

		// Positions are fixed from this first cursor, and a missing column gives -1. Any cursor
		// swapped in later must keep the same column layout.
		mColumnIndexName = c.getColumnIndex("title");
		mColumnIndexCompanyName = c.getColumnIndex("company_name");
		mColumnIndexCompanyAddress = c.getColumnIndex("company_addr");
		mColumnIndexThumb = c.getColumnIndex("photo");
		mColumnIndexVisited = c.getColumnIndex("visited");

		mCornerRadiusPx = mActivity.getResources().getDimensionPixelSize(R.dimen.dp12);
		this.contrastStatus=contrastStatus;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(mLayout, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tvName = (TextView) view.findViewById(R.id.list_item_coupon_TV_name);
		holder.tvSub = (TextView) view.findViewById(R.id.list_item_coupon_TV_sub);
		holder.imgThumb = (ImageView) view.findViewById(R.id.list_item_coupon_IMG_thumb);
		holder.ivDot = (ImageView) view.findViewById(R.id.list_item_coupon_IMG_dot);
		// Colours are set only when a view is created, not on each bind, because recycled views
		// keep them.
		if (contrastStatus) {
			holder.tvName.setTextColor(Color.rgb(255,254,84));
			holder.tvSub.setTextColor(Color.rgb(255,254,84));
			holder.ivDot.setColorFilter(Color.rgb(255,254,84));
		} else {
			holder.tvName.setTextColor(Color.parseColor("#4a4a4a"));
			holder.tvSub.setTextColor(Color.parseColor("#4a4a4a"));
			holder.ivDot.setColorFilter(Color.parseColor("#005534"));
		}

		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();

		// A visited value of 0 shows the dot; any other value hides it.
		if (cursor.getInt(mColumnIndexVisited) == 0) {
			holder.ivDot.setVisibility(View.VISIBLE);
		} else {
			holder.ivDot.setVisibility(View.GONE);
		}

		// Set name
		String name = cursor.getString(mColumnIndexName);
		if (name != null) {
			holder.tvName.setText(name);
		} else {
			holder.tvName.setText("");
		}

		// Set sub
		String subName = cursor.getString(mColumnIndexCompanyName);
		String subAddress = cursor.getString(mColumnIndexCompanyAddress);

		// Name "Bakery" with address "Main St" gives "Bakery, Main St". A name with a null address
		// gives just the name. A null name gives an empty line, even when an address exists.
		holder.tvSub.setText(
				subName != null ?
				subName + (subAddress != null ? ", " + subAddress : "") :
				""
				);

		// Set thumb
		String thumb = cursor.getString(mColumnIndexThumb);

		// Clearing first stops a pending load from this recycled view's previous row landing here.
		// It also leaves the image empty when the row has no photo.
		Picasso.get().cancelRequest(holder.imgThumb);
		holder.imgThumb.setImageBitmap(null);
		if (thumb != null && thumb.length() > 0) {

			// Width is capped at 2048 px, height follows the aspect ratio, and smaller images are
			// not enlarged.
			Picasso.get()
					.load(thumb)
					.transform(new RoundedCornersTransformation(mCornerRadiusPx, 0))
					.resize(2048, 0)
					.onlyScaleDown()
					.into(holder.imgThumb);


		}
	}

	private class ViewHolder {
		public TextView tvName;
		public TextView tvSub;
		public ImageView imgThumb;
		ImageView ivDot;
	}

}
