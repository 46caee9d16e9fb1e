/*
 * Shows category rows from a cursor: name, subtitle, a rounded thumbnail and an unread badge, with
 * text colours picked from the contrast flag given at construction. Column positions are resolved
 * once in the constructor from the initial cursor and reused for every row, so any later cursor
 * must have the same column layout. newView caches child views in a holder set as the tag, and
 * bindView sets every field again for each row so recycled rows carry nothing over.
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
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CategoriesListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    /**
     * Indexes are per instance and come from the constructor's cursor, which therefore must not be
     * null; a missing column gives -1.
     */
    private int mLayout, mColumnIndexName, mColumnIndexSub, mColumnIndexThumb, mColumnIndexReadItems, mColumnIndexItems, mColumnIndexUnread;
    private int mCornerRadiusPx;
    private boolean contrastStatus;

    public CategoriesListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, boolean currentContrastStatus) {
        super(activity, layout, c, autoRequery);
        mActivity = activity;
        mLayout = layout;
        mColumnIndexName = c.getColumnIndex("name");
        mColumnIndexSub = c.getColumnIndex("subtitle");
        mColumnIndexThumb = c.getColumnIndex("thumb");
        mColumnIndexReadItems = c.getColumnIndex("read_items");
        mColumnIndexItems = c.getColumnIndex("items");
        mColumnIndexUnread = c.getColumnIndex("unread");


        // Converts the dp12 dimension to whole pixels once, for every thumbnail's corner radius.
        mCornerRadiusPx = activity.getResources().getDimensionPixelSize(R.dimen.dp12);

        contrastStatus = currentContrastStatus;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflates the layout id passed to the constructor, which must contain all the ids looked
        // up below.
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.tvName = (TextView) view.findViewById(R.id.list_item_category_TV_name);
        holder.tvSub = (TextView) view.findViewById(R.id.list_item_category_TV_sub);
        holder.imgThumb = (ImageView) view.findViewById(R.id.list_item_category_IMG_thumb);
        holder.unreadLay = (RelativeLayout) view.findViewById(R.id.list_item_lay_unread_items);
        holder.unreadTVNumber = (TextView) view.findViewById(R.id.list_item_TV_unread_items_number);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        String name = cursor.getString(mColumnIndexName);

        if (name != null) {
            holder.tvName.setText(name);
        } else {
            holder.tvName.setText("");
        }

        String sub = cursor.getString(mColumnIndexSub);

        if (sub != null) {
            holder.tvSub.setText(sub);
        } else {
            holder.tvSub.setText("");
        }

        String thumb = cursor.getString(mColumnIndexThumb);

        // Cancel and clear first so a recycled row cannot show or receive the previous category's
        // thumbnail.
        Picasso.get().cancelRequest(holder.imgThumb);
        holder.imgThumb.setImageBitmap(null);

        // Only a non-empty thumb URL starts a load; otherwise the image stays cleared.
        if (thumb != null && thumb.length() > 0) {
            Picasso.get()
                    .load(thumb)
                    .transform(new RoundedCornersTransformation(mCornerRadiusPx, 0))
                    .resize(2048, 0)
                    .onlyScaleDown()
                    .into(holder.imgThumb);
        }

        // Colours are set on every bind, so a row always matches this adapter's flag: yellow text
        // in contrast mode, black and dark grey otherwise.
        if (contrastStatus) {
            holder.tvName.setTextColor(Color.rgb(255, 254, 84));
            holder.tvSub.setTextColor(Color.rgb(255, 254, 84));
        } else {
            holder.tvName.setTextColor(Color.BLACK);
            holder.tvSub.setTextColor(Color.parseColor("#4a4a4a"));
        }

        int readItems = cursor.getInt(mColumnIndexReadItems);
        int items = cursor.getInt(mColumnIndexItems);

        //number of unread items
        if (items > 0) {
            holder.unreadLay.setVisibility(View.VISIBLE);
            holder.unreadTVNumber.setText(items + "");
        } else {
            // Only a visible badge is hidden; one already INVISIBLE stays INVISIBLE rather than
            // becoming GONE.
            if (holder.unreadLay.getVisibility() == View.VISIBLE) {
                holder.unreadLay.setVisibility(View.GONE);
            }
        }
    }

    private class ViewHolder {
        public TextView tvName, tvSub;
        public ImageView imgThumb;
        public RelativeLayout unreadLay;
        public TextView unreadTVNumber;
    }

}
