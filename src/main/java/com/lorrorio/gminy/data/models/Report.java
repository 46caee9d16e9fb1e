/*
 * Holds one report submitted with a text, an address, an optional photo and coordinates, plus
 * fields for the admin's reply and a status code. The column constants name its table's columns,
 * and the share getters map name, photo and descr for sharing.
 */
package com.lorrorio.gminy.data.models;

@SuppressWarnings("unused")
public class Report extends SocialContent {
	/**
	 * status takes one of these three values: new, received or closed.
	 */
	public static final int STATUS_NEW = 0;
	public static final int STATUS_RECEIVED = 1;
	public static final int STATUS_CLOSED = 2;

	/* BEGIN DB ATTRIBUTES */
	public static final String TABLE = "reports";

	public static final String COL_ID = "_id";
	public static final String COL_MODULE_ID = "module_id";
	public static final String COL_PARENT_CAT_ID = "parent_cat_id";
	public static final String COL_AUTHOR = "author";
	public static final String COL_NAME = "name";
	public static final String COL_DESCR = "descr";
	public static final String COL_ADDRESS = "address";
	public static final String COL_PHOTO = "photo";
	public static final String COL_THUMBNAIL = "thumbnail";
	public static final String COL_LAT = "lat";
	public static final String COL_LON = "lon";
	public static final String COL_VISITED = "visited";
	public static final String COL_CREATED_AT = "created_at";
	public static final String COL_ANSWERED_AT = "answered_at";
	public static final String COL_ADMIN = "admin";
	public static final String COL_EDITORIAL = "editorial";
	public static final String COL_ADMIN_COMMENT = "admin_comment";
	public static final String COL_STATUS = "status";

	/* BEGIN GET POST ATTRIBUTES */
	public long id;
	public String author;
	public String name;
	public String descr;
	public String address;
	public long createdAt;
	public String photo;
	public String thumbnail;
	public String admin;
	public String editorial;
	public String adminComment;
	/**
	 * Boxed Double rather than double, so either coordinate can be left null.
	 */
	public Double lat;
	public Double lon;
	public long answeredAt;
	public int status;
	public boolean isDeleted;

	/* END GET POST ATTRIBUTES */

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof Report))
			return false;
		Report one = (Report) obj;
		// Only id is compared, so a change in status or reply does not affect equality.
		return (one.id == this.id);
	}

	@Override
	public String getShareTitle() {
		return name;
	}

	@Override
	public String getShareImage() {
		// Shares the full photo rather than thumbnail, and passes it on as-is even when it is
		// null.
		return photo;
	}
	
	@Override
	public String getShareDescription() {
		return descr;
	}
}
