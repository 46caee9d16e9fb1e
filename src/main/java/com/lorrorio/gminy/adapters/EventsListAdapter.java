/*
 * Binds event rows: date text, a title, an abstract rendered from HTML, the first image from a
 * JSON array, and the social controls from SocialListAdapter. Building and binding live in static
 * methods so FavouritesListAdapter can render event rows inside its mixed list. The instance
 * overrides only pass along their own interaction handler and corner radius. Column positions and
 * the contrast flag are static, so every caller shares them.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.utils.HtmlTagsHandler;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class EventsListAdapter extends SocialListAdapter {

	/**
	 * Built lazily from the first cursor bound by any caller and never rebuilt. Every later
	 * cursor, a favourites cursor included, must hold these columns at the same positions.
	 */
	private static Indexes indexes;
	/**
	 * A single Gson instance is reused for every bind.
	 */
	private static Gson gson = new Gson();
	static boolean contrastStatus;

	public EventsListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction listInteraction, boolean contrastStatus) {
		super(activity, layout, c, autoRequery, listInteraction, contrastStatus);
		// Writes the static flag, so the value affects every event row built afterwards by either
		// adapter.
		this.contrastStatus=contrastStatus;

	}

	/**
	 * Also fills the social column positions inherited from SocialIndexes, which bindSocialView
	 * reads.
	 */
	private static void createIndexes(Cursor cursor) {
		indexes = new Indexes();

		indexes.mColumnIndexId = cursor.getColumnIndex("_id");
		indexes.mColumnIndexTsString = cursor.getColumnIndex("event_ts_string");
		indexes.mColumnIndexTitle = cursor.getColumnIndex("title");
		indexes.mColumnIndexAbstr = cursor.getColumnIndex("abstr");
		indexes.mColumnIndexImgsJson = cursor.getColumnIndex("imgs_json");
		indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");

		createSocialIndexes(cursor, indexes);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return buildNewView(context, parent);
	}

	/**
	 * Always inflates list_item_event; nothing from the cursor is needed to build the view.
	 */
	static View buildNewView(Context context, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_item_event, parent, false);

		ViewHolder holder = new ViewHolder();
		holder.tvDate = (TextView) view.findViewById(R.id.list_item_event_TV_date);
		holder.tvTitle = (TextView) view.findViewById(R.id.list_item_event_TV_title);
		holder.tvAbstr = (TextView) view.findViewById(R.id.list_item_event_TV_abstr);
		holder.imgImg = (ImageView) view.findViewById(R.id.list_item_event_IMG_img);
		holder.ivDot = (ImageView) view.findViewById(R.id.list_item_event_IMG_dot);
		createSocialView(holder, view);
		// contrastStatus is static. Views built here, including those for favourites, use the last
		// value an EventsListAdapter or FavouritesListAdapter constructor stored, or false if none ran.
		if(contrastStatus){
			holder.tvTitle.setTextColor(Color.rgb(255,254,84));
			holder.tvAbstr.setTextColor(Color.rgb(255,254,84));
			holder.tvDate.setTextColor(Color.rgb(255,254,84));
			holder.ivDot.setColorFilter(Color.rgb(255,254,84));
		}else{
			holder.tvTitle.setTextColor(Color.parseColor("#4a4a4a"));
			holder.tvAbstr.setTextColor(Color.parseColor("#4a4a4a"));
			holder.tvDate.setTextColor(Color.parseColor("#4a4a4a"));
			holder.ivDot.setColorFilter(Color.parseColor("#005534"));
		}

		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// mListInteraction and mCornerRadiusPx come from SocialListAdapter.
		bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
	}

	static void bindNewView(View view, Cursor cursor, SocialListInteraction listInteraction, int cornerRadiusPx) {
		// Built lazily so static callers that have no instance of this adapter still get indexes
		// on their first bind.
		if (indexes == null) {
			createIndexes(cursor);
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		if (cursor.getInt(indexes.mColumnIndexVisited) == 0) {
			holder.ivDot.setVisibility(View.VISIBLE);
		} else {
			holder.ivDot.setVisibility(View.GONE);
		}

		// Set date
		String date = cursor.getString(indexes.mColumnIndexTsString);
		holder.tvDate.setText(date);

		// Set title
		String title = cursor.getString(indexes.mColumnIndexTitle);
		holder.tvTitle.setText(title != null ? title : "");

		// Set abstract
		String strAbstract = cursor.getString(indexes.mColumnIndexAbstr);
		// HtmlTagsHandler handles tags that Html.fromHtml does not render by itself. A null or
		// empty abstract becomes an empty string.
		holder.tvAbstr.setText(!TextUtils.isEmpty(strAbstract) ?
				Html.fromHtml(strAbstract, null, new HtmlTagsHandler()) :
				"");

		// Set image
		String imgsJSON = cursor.getString(indexes.mColumnIndexImgsJson);

		// Reset before loading so a recycled view shows neither an old image nor the result of an
		// old pending load.
		Picasso.get().cancelRequest(holder.imgImg);
		holder.imgImg.setImageBitmap(null);
		if (!TextUtils.isEmpty(imgsJSON)) {

			// imgs_json is parsed as an array of Image. Only the first entry's url is shown, and
			// an empty array leaves the image blank.
			Image[] imgs = gson.fromJson(imgsJSON, Image[].class);

			if (imgs != null && imgs.length > 0) {
				Picasso.get()
						.load(imgs[0].url)
						.resize(2048, 0)
						.onlyScaleDown()
						.transform(new RoundedCornersTransformation(cornerRadiusPx, 0))
						.into(holder.imgImg);
			}
		}

		// Set social icons
		bindSocialView(holder, cursor, "EVENT",
				cursor.getLong(indexes.mColumnIndexId), listInteraction, indexes);
	}

	/**
	 * Extends SocialViewHolder so createSocialView and bindSocialView can fill the shared social
	 * widgets on the same tag.
	 */
	private static class ViewHolder extends SocialViewHolder {
		TextView tvDate;
		TextView tvTitle;
		TextView tvAbstr;
		ImageView imgImg;
		ImageView ivDot;
	}

	private static class Indexes extends SocialIndexes {
		private int mColumnIndexId;
		private int mColumnIndexTsString;
		private int mColumnIndexTitle;
		private int mColumnIndexAbstr;
		private int mColumnIndexImgsJson;
		private int mColumnIndexVisited;
	}
}
