/*
 * Binds file rows: a title, a dot for unvisited items, and the shared social controls. Building
 * and binding are static so FavouritesListAdapter can reuse them for FILE rows. The instance
 * overrides only pass in their own interaction handler. Column positions and the contrast flag are
 * static and shared by every caller.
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
import android.widget.TextView;

import com.lorrorio.gminy.R;

public class FilesListAdapter extends SocialListAdapter {

	/**
	 * Built from the first cursor bound by either caller and then kept, so later cursors must hold
	 * these columns at the same positions.
	 */
	private static Indexes indexes;
	static boolean contrastStatus;
	public FilesListAdapter(Activity activity, int layout, Cursor c,
			boolean autoRequery, SocialListInteraction listInteraction, boolean contrastStatus) {
		super(activity, layout, c, autoRequery, listInteraction, contrastStatus);
		// Writes the shared static flag, which every row built afterwards by any caller uses.
		this.contrastStatus=contrastStatus;
	}

	/**
	 * Also fills the inherited social positions that bindSocialView reads.
	 */
	private static void createIndexes(Cursor cursor) {
		indexes = new Indexes();
		
		indexes.mColumnIndexId = cursor.getColumnIndex("_id");
		indexes.mColumnIndexTitle = cursor.getColumnIndex("title");
		indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");

		createSocialIndexes(cursor, indexes);
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return buildNewView(context, parent);
	}

	static View buildNewView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_file, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tvTitle = (TextView) view.findViewById(R.id.list_item_file_TV_title);
		holder.ivDot = (ImageView) view.findViewById(R.id.list_item_file_IMG_dot);
		createSocialView(holder, view);
		// contrastStatus is static. Views built here, including favourites rows, use the last
		// value a FilesListAdapter or FavouritesListAdapter constructor stored, or false if none ran.
		if(contrastStatus){
			holder.tvTitle.setTextColor(Color.rgb(255,254,84));
			holder.ivDot.setColorFilter(Color.rgb(255,254,84));
		}else{
			holder.tvTitle.setTextColor(Color.parseColor("#4a4a4a"));
			holder.ivDot.setColorFilter(Color.parseColor("#005534"));
		}

		view.setTag(holder);
		return view;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// No corner radius is passed because the holder has no image to round.
		bindNewView(view, cursor, mListInteraction);
	}

	static void bindNewView(View view, Cursor cursor, SocialListInteraction listInteraction) {
		if (indexes == null) {
			createIndexes(cursor);
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		// A visited value of 0 shows the dot; any other value hides it.
		if (cursor.getInt(indexes.mColumnIndexVisited) == 0) {
			holder.ivDot.setVisibility(View.VISIBLE);
		} else {
			holder.ivDot.setVisibility(View.GONE);
		}

		// Set title
		String title = cursor.getString(indexes.mColumnIndexTitle);
		holder.tvTitle.setText(title != null ? title : "");

		// Set social icons
		bindSocialView(holder, cursor, "FILE",
				cursor.getLong(indexes.mColumnIndexId), listInteraction, indexes);
	}
	
	/**
	 * Extends SocialViewHolder so the shared social widgets live on the same tag.
	 */
	private static class ViewHolder extends SocialViewHolder {
		TextView tvTitle;
		ImageView ivDot;
	}
	
	private static class Indexes extends SocialIndexes {
		private int mColumnIndexId;
		private int mColumnIndexTitle;
		private int mColumnIndexVisited;
	}
}
