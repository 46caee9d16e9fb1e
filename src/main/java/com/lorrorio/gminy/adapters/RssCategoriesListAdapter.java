/*
 * Binds category rows from a cursor into list items that show only the name column. The
 * constructor looks up the column position on the cursor it is given. newView inflates the
 * supplied layout, caches the name view in a tag holder and colours it from the static contrast
 * flag, and bindView writes each row's name.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;

public class RssCategoriesListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    private int mLayout;
    private int mColumnIndexName;
    /**
     * Static, so the most recently constructed instance sets the colour for every category list.
     */
    private static boolean contrastStatus;

    public RssCategoriesListAdapter(Activity activity, int layout, Cursor cursor, boolean autoRequery, boolean contrast) {
        super(activity, layout, cursor, autoRequery);
        mActivity = activity;
        mLayout = layout;
        // Read once here, so later cursors must place "name" at the same position.
        mColumnIndexName = cursor.getColumnIndex("name");
        contrastStatus = contrast;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvName = v.findViewById(R.id.list_item_category_TV_name);
        v.setTag(holder);
        if (contrastStatus) {
            holder.tvName.setTextColor(Color.rgb(255, 254, 84));
        }
        else {
            holder.tvName.setTextColor(Color.BLACK);
        }
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)v.getTag();
        String name = cursor.getString(mColumnIndexName);
        // A null name becomes empty text, so a recycled view does not keep the previous row's
        // name.
        if (name != null) {
            holder.tvName.setText(name);
        }
        else {
            holder.tvName.setText("");
        }
    }


    private class ViewHolder {
        TextView tvName;

    }

}
