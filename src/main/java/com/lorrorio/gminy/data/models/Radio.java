/*
 * Represents one radio entry as a SocialContent item: column-name constants describe its local
 * table, a Cursor constructor rebuilds an instance from a query row, and the share getters expose
 * its name, first image and description.
 */
package com.lorrorio.gminy.data.models;

import android.database.Cursor;

import com.google.gson.Gson;

public class Radio extends SocialContent {

	public static final String TABLE = "radio";

	public static final String COL_ID = "_id";
	public static final String COL_MODULE_ID = "module_id";
	public static final String COL_PARENT_CAT_ID = "parent_cat_id";
	public static final String COL_STATION_ID = "station_id";
	public static final String COL_NAME = "name";
	public static final String COL_ABSTR = "abstr";
	public static final String COL_DESCR = "descr";
	public static final String COL_URL = "url";
	public static final String COL_SORT_ORDER = "sort_order";
	public static final String COL_VISITED = "visited";
	public static final String COL_IMGS_JSON = "imgs_json";

	
	@Override
	public String getShareTitle() {
		return name;
	}

	@Override
	public String getShareImage() {
		// Returns null when imgs is null or empty, so a row with no image JSON can still be shared
		// without an image.
		return (imgs != null && imgs.length > 0) ? imgs[0].url: null;
	}
	
	@Override
	public String getShareDescription() {
		return descr;
	}

	/* BEGIN GET POST ATTRIBUTES */

	public long id;
	public String name;
	public String abstr;
	public String descr;
	public String url;
	public int stationId;
	public int sortOrder;
	public Image[] imgs;
	public boolean isDeleted;


	/* END GET POST ATTRIBUTES */

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof Radio))
			return false;
		Radio one = (Radio) obj;
		// Equality rests on id alone, so two instances with different names but the same id
		// compare equal.
		return (one.id == this.id);
	}

	public Radio() {

	}

	/**
	 * The cursor must be positioned on a row and include every column read here, including likes,
	 * dislikes and comments, which have no constant in this class.
	 */
	public Radio(Cursor c) {
		id = c.getLong(c.getColumnIndex(Radio.COL_ID));
		name = c.getString(c.getColumnIndex(Radio.COL_NAME));
		abstr = c.getString(c.getColumnIndex(Radio.COL_ABSTR));
		descr = c.getString(c.getColumnIndex(Radio.COL_DESCR));
		url = c.getString(c.getColumnIndex(Radio.COL_URL));
		stationId = c.getInt(c.getColumnIndex(Radio.COL_STATION_ID));


		sortOrder = c.getInt(c.getColumnIndex(Radio.COL_SORT_ORDER));
		String jsonStr = c.getString(c.getColumnIndex(Radio.COL_IMGS_JSON));
		Gson gson = new Gson();
		// Images are stored as a JSON array string and parsed with Gson; a null column value
		// leaves imgs null.
		imgs = gson.fromJson(jsonStr, Image[].class);
		likes = c.getInt(c.getColumnIndex("likes"));
		dislikes = c.getInt(c.getColumnIndex("dislikes"));
		comments = c.getInt(c.getColumnIndex("comments"));

	}
}
