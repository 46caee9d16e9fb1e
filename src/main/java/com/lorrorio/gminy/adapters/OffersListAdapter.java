/*
 * Binds offer rows from a cursor. The constructor records column positions and the corner radius.
 * newView inflates the caller's layout, colours it for the contrast setting and tags it with a
 * ViewHolder. bindView fills that holder with the title, company line, thumbnail and visited dot.
 * Column positions come only from the constructor's cursor and are reused for every bind, so later
 * cursors need the same column layout.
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

public class OffersListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    private int mLayout;
    private int mCornerRadiusPx;

    private int mColumnIndexName;
    private int mColumnIndexCompanyName;
    private int mColumnIndexCompanyAddress;
    private int mColumnIndexThumb;
    private int mColumnIndexVisited;

    /**
     * Static, so each new adapter overwrites the value for all instances. newView reads it when a
     * row is inflated, and recycled rows keep the colours they got then.
     */
    private static boolean contrastStatus;

    public OffersListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, boolean contrastStatus) {
        super(activity, layout, c, autoRequery);
        mActivity = activity;
        mLayout = layout;
        // mColumnIndexName points at the title column, and mColumnIndexThumb at the photo column.
        mColumnIndexName = c.getColumnIndex("title");
        mColumnIndexCompanyName = c.getColumnIndex("company_name");
        mColumnIndexCompanyAddress = c.getColumnIndex("company_addr");
        mColumnIndexThumb = c.getColumnIndex("photo");
        mColumnIndexVisited = c.getColumnIndex("visited");

        mCornerRadiusPx = activity.getResources().getDimensionPixelSize(R.dimen.dp12);
        this.contrastStatus = contrastStatus;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Gets the inflater from the activity stored by the constructor, not from the context
        // argument.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) view.findViewById(R.id.list_item_offer_TV_name);
        holder.tvSub = (TextView) view.findViewById(R.id.list_item_offer_TV_sub);
        holder.imgThumb = (ImageView) view.findViewById(R.id.list_item_offer_IMG_thumb);
        holder.ivDot = (ImageView) view.findViewById(R.id.list_item_offer_IMG_dot);
        if(contrastStatus){

            holder.tvName.setTextColor(Color.rgb(255, 254, 84));
            holder.tvSub.setTextColor(Color.rgb(255, 254, 84));
            holder.ivDot.setColorFilter(Color.rgb(255, 254, 84));
        }else{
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
        // Visited Icon
        boolean visited = cursor.getInt(mColumnIndexVisited) != 0;
        if (!visited) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }

        // Title
        String title = cursor.getString(mColumnIndexName);
        // Text is set in both branches, so a recycled row never keeps the previous title.
        if (title != null) {
            holder.tvName.setText(title);
        } else {
            holder.tvName.setText("");
        }

        // Company name and address
        String companyName = cursor.getString(mColumnIndexCompanyName);
        String addr = cursor.getString(mColumnIndexCompanyAddress);
        // Company "X" with address "Y" gives "X, Y", and a null address gives just "X". A null
        // company name gives empty text even when an address exists.
        holder.tvSub.setText(companyName != null ?
                (companyName + (addr != null ? ", " + addr : "")) :
                "");

        // Thumb
        String thumb = cursor.getString(mColumnIndexThumb);
        // Cancel any load still running for the row this view showed before and clear its bitmap;
        // a null or empty URL then leaves the thumbnail blank.
        Picasso.get().cancelRequest(holder.imgThumb);
        holder.imgThumb.setImageBitmap(null);
        if (thumb != null && thumb.length() > 0) {
            // Width is capped at 2048 pixels, height 0 keeps the aspect ratio, onlyScaleDown
            // leaves smaller images at their size, and corners are rounded by mCornerRadiusPx.
            Picasso.get() //
                    .load(thumb) //
                    .transform(new RoundedCornersTransformation(mCornerRadiusPx, 0)) //
                    .resize(2048, 0) //
                    .onlyScaleDown() //
                    .into(holder.imgThumb);
        }
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter. It is created in
     * newView and read back from the view tag in bindView.
     */
    private class ViewHolder {
        public TextView tvName;
        public TextView tvSub;
        public ImageView imgThumb;
        ImageView ivDot;
    }
}
