/*
 * Shows verification rows from a cursor as list items with a name, a raw status line, an unread
 * dot and an optional rounded photo loaded through Picasso. The constructor looks up column
 * positions on the initial cursor and converts the dp12 dimension to a pixel corner radius.
 * newView inflates the supplied layout, hides its arrow icon, caches the views in a tag holder and
 * applies colours from the static contrast flag. bindView fills each row, cancelling any earlier
 * image load before starting a new one.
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

public class VerificationListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    private int mLayout;
    private int mColumnIndexName;
    private int mColumnIndexStatus;
    private int mColumnIndexThumb;
    private int mColumnIndexVisited;
    private int mCornerRadiusPx;

    /**
     * Static and reassigned by each constructor, so the newest instance decides the colours of
     * views built afterwards.
     */
    private static boolean contrastStatus;

    public VerificationListAdapter(Activity activity, int layout, Cursor cursor, boolean autoRequery, boolean contrast ) {
        super(activity, layout, cursor, autoRequery);
        mActivity = activity;
        mLayout = layout;
        mColumnIndexName = cursor.getColumnIndex("name");
        mColumnIndexStatus = cursor.getColumnIndex("status");
        // The thumbnail URL comes from the "photo" column.
        mColumnIndexThumb = cursor.getColumnIndex("photo");
        mCornerRadiusPx = activity.getResources().getDimensionPixelSize(R.dimen.dp12);
        contrastStatus = contrast;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvName = v.findViewById(R.id.list_item_offer_TV_name);
        holder.tvSub = v.findViewById(R.id.list_item_offer_TV_sub);
        holder.imgThumb = v.findViewById(R.id.list_item_offer_IMG_thumb);
        holder.ivDot = v.findViewById(R.id.list_item_offer_IMG_dot);
        // The arrow icon is hidden in every row of this list.
        holder.icon = v.findViewById(R.id.list_item_offer_MG_arrow);
        holder.icon.setVisibility(View.GONE);
        // Contrast mode makes the texts and dot yellow; otherwise the texts are dark grey and the
        // dot green.
        if (contrastStatus) {
            holder.tvName.setTextColor(Color.rgb(255, 254, 84));
            holder.tvSub.setTextColor(Color.rgb(255, 254, 84));
            holder.ivDot.setColorFilter(Color.rgb(255, 254, 84));
        }
        else {
            holder.tvName.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tvSub.setTextColor(Color.parseColor("#4a4a4a"));
            holder.ivDot.setColorFilter(Color.parseColor("#005534"));
        }
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)v.getTag();
        int visitedCheck=cursor.getInt(mColumnIndexVisited);
        if (visitedCheck == 0) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }
        String name = cursor.getString(mColumnIndexName);
        // A null name becomes empty text, so a recycled row never shows the previous name.
        if (name != null) {
            holder.tvName.setText(name);
        }
        else {
            holder.tvName.setText("");
        }

        // The status column is shown as its raw string, with no mapping to labels as the report
        // list does.
        String sub = cursor.getString(mColumnIndexStatus);
        holder.tvSub.setText(sub);

        String thumb = cursor.getString(mColumnIndexThumb);
        // Cancels any pending load for the earlier row this view held and clears its bitmap, so an
        // old photo cannot appear on the new row.
        Picasso.get().cancelRequest(holder.imgThumb);
        holder.imgThumb.setImageBitmap(null);
        // A null or empty photo value skips the load, leaving the cleared image empty.
        if (thumb != null && thumb.length() > 0) {
            // Scales wide photos down to 2048 pixels across, keeping their aspect ratio and never
            // enlarging smaller ones, then rounds their corners.
            Picasso.get().load(thumb)
                    .transform(new RoundedCornersTransformation(mCornerRadiusPx, 0))
                    .resize(2048, 0)
                    .onlyScaleDown()
                    .into(holder.imgThumb);
        }
    }

    /**
     * Caches the row's views so each bind avoids repeated findViewById lookups.
     */
    private class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public ImageView imgThumb;
        ImageView icon;
        ImageView ivDot;
    }

}
