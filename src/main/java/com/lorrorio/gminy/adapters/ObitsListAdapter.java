/*
 * Binds obituary rows from a cursor into list items of a layout chosen by the caller. The
 * constructor records column positions from the initial cursor and the corner radius. newView
 * inflates the layout and stores a ViewHolder as its tag, and bindView fills that holder for the
 * cursor's current row. Column positions are never looked up again, so a cursor used later needs
 * the same column layout.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.utils.DateHelper;
import com.lorrorio.gminy.utils.HtmlTagsHandler;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

/**
 * Adapter used for Obits cards
 */
public class ObitsListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    private int mLayout;
    /**
     * Corner radius of the photo in pixels, read once from the dp12 dimension.
     */
    private int mCornerRadiusPx;

    private int mColumnIndexName;
    private int mColumnIndexSurname;
    private int mColumnIndexDescr;
    private int mColumnIndexDate;
    private int mColumnIndexPhoto;
    private int mColumnIndexVisited;
    private int mColumnIndexComments;

    private static class ViewHolder {
        TextView tvName;
        TextView tvDescr;
        TextView tvCondolences;
        TextView tvDate;
        ImageView imgPhoto;
        ImageView imgDot;
    }

    /**
     * c is read straight away for its column positions, so it has to be non-null here.
     */
    public ObitsListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery) {
        super(activity, layout, c, autoRequery);
        mActivity = activity;
        mLayout = layout;
        mColumnIndexName = c.getColumnIndex("name");
        mColumnIndexSurname = c.getColumnIndex("surname");
        mColumnIndexDescr = c.getColumnIndex("descr");
        mColumnIndexDate = c.getColumnIndex("date");
        mColumnIndexPhoto = c.getColumnIndex("photo");
        mColumnIndexVisited = c.getColumnIndex("visited");
        mColumnIndexComments = c.getColumnIndex("comments");

        mCornerRadiusPx = activity.getResources().getDimensionPixelSize(R.dimen.dp12);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout given to the constructor, so that layout has to contain all six ids
        // looked up below for bindView to find its views.
        View view = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) view.findViewById(R.id.list_item_obit_TV_name);
        holder.tvDescr = (TextView) view.findViewById(R.id.list_item_obit_TV_descr);
        holder.tvCondolences = (TextView) view.findViewById(R.id.list_item_obit_TV_condolences);
        holder.tvDate = (TextView) view.findViewById(R.id.list_item_obit_TV_date);
        holder.imgPhoto = (ImageView) view.findViewById(R.id.list_item_obit_IMG_photo);
        holder.imgDot = (ImageView) view.findViewById(R.id.list_item_obit_IMG_dot);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Visited Icon
        boolean visited = cursor.getInt(mColumnIndexVisited) != 0;
        if (!visited) {
            holder.imgDot.setVisibility(View.VISIBLE);
        } else {
            holder.imgDot.setVisibility(View.GONE);
        }

        // Name and Surname
        String name = cursor.getString(mColumnIndexName);
        String surname = cursor.getString(mColumnIndexSurname);
        // Joins the parts with a single space only when both are present. "A" and "B" give "A B",
        // a null name with surname "B" gives "B", and two nulls give an empty string.
        StringBuilder sb = new StringBuilder();
        if (name != null) sb.append(name);
        if (surname != null) {
            if (sb.length() > 0) sb.append(" ");
            sb.append(surname);
        }
        holder.tvName.setText(sb.toString());

        // Date
        long date = cursor.getLong(mColumnIndexDate);
        // The stored long is formatted by DateHelper.tsToDate and inserted into the obit_died_at
        // string resource.
        holder.tvDate.setText(mActivity.getString(R.string.obit_died_at, DateHelper.tsToDate(date)));

        // Description
        String descr = cursor.getString(mColumnIndexDescr);
        // Only null is replaced by empty text; any other value, an empty string included, is
        // parsed as HTML with HtmlTagsHandler.
        holder.tvDescr.setText(descr != null ? Html.fromHtml(descr, null, new HtmlTagsHandler()) : "");

        // Photo
        String photo = cursor.getString(mColumnIndexPhoto);
        // Cancel and clear because the view is recycled from another row. The photo is then loaded
        // at most 2048 pixels wide, keeping its aspect ratio, never enlarged, and with corners
        // rounded by mCornerRadiusPx.
        Picasso.get().cancelRequest(holder.imgPhoto);
        holder.imgPhoto.setImageBitmap(null);
        if (!TextUtils.isEmpty(photo)) {
            Picasso.get()
                    .load(photo)
                    .transform(new RoundedCornersTransformation(mCornerRadiusPx, 0))
                    .resize(2048, 0)
                    .onlyScaleDown()
                    .into(holder.imgPhoto);
        }

        // Condolences
        int condolencesCount = cursor.getInt(mColumnIndexComments);
        holder.tvCondolences.setText(mActivity.getString(R.string.obit_condolences_count, condolencesCount));
    }
}
