/*
 * Lists news rows from a cursor as text-only items showing the title, the publication date string
 * and the editorial text. The constructor looks up all three column positions on the initial
 * cursor. newView inflates the supplied layout, hides its social bar, image and dot, caches the
 * text views in a tag holder and colours them from the static contrast flag. bindView then copies
 * each row's strings into the holder.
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

public class RssNewsListAdapter extends ResourceCursorAdapter {

    private Activity mActivity;
    private int mLayout;
    private int mColumnIndexTitle;
    private int mColumnIndexPublTsString;
    private int mColumnIndexEditorial;

    /**
     * Static and reassigned by every constructor, so the latest instance decides the colours of
     * views built afterwards.
     */
    private static boolean contrastStatus;

    public RssNewsListAdapter(Activity activity, int layout, Cursor cursor, boolean autoRequery, boolean contrast) {
        super(activity, layout, cursor, autoRequery);
        mActivity = activity;
        mLayout = layout;
        mColumnIndexTitle = cursor.getColumnIndex("title");
        mColumnIndexPublTsString = cursor.getColumnIndex("publ_ts_string");
        mColumnIndexEditorial = cursor.getColumnIndex("editorial");
        contrastStatus = contrast;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(mLayout, parent, false);
        // The layout also has a social bar, an image and an unread dot; all three are hidden with
        // GONE, so only the three text views take space in each row.
        v.findViewById(R.id.social_lay).setVisibility(View.GONE);
        v.findViewById(R.id.list_item_news_IMG_img).setVisibility(View.GONE);
        v.findViewById(R.id.list_item_news_IMG_dot).setVisibility(View.GONE);
        ViewHolder holder = new ViewHolder();
        holder.tvTitle = v.findViewById(R.id.list_item_news_TV_title);
        holder.tvDate = v.findViewById(R.id.list_item_news_TV_date);
        holder.tvEditorial = v.findViewById(R.id.list_item_news_TV_editorial);
        // Contrast mode paints all three texts yellow; otherwise the title is black and the date
        // and editorial text dark grey.
        if (contrastStatus) {
            holder.tvTitle.setTextColor(Color.rgb(255, 254, 84));
            holder.tvDate.setTextColor(Color.rgb(255, 254, 84));
            holder.tvEditorial.setTextColor(Color.rgb(255, 254, 84));
        }
        else {
            holder.tvTitle.setTextColor(Color.BLACK);
            holder.tvDate.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tvEditorial.setTextColor(Color.parseColor("#4a4a4a"));
        }
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder)v.getTag();

        String title = cursor.getString(mColumnIndexTitle);
        // A null title becomes empty text, so a recycled row never shows the previous item's
        // title.
        if (title != null) {
            holder.tvTitle.setText(title);
        }
        else {
            holder.tvTitle.setText("");
        }

        String publDate = cursor.getString(mColumnIndexPublTsString);
        // The date is stored preformatted in its column and shown as is, with no parsing here.
        holder.tvDate.setText(publDate);

        String editorial = cursor.getString(mColumnIndexEditorial);
        // A null editorial becomes empty text, for the same reason as the title.
        holder.tvEditorial.setText(editorial == null ? "" : editorial);
    }


    private class ViewHolder {
        TextView tvTitle;
        TextView tvEditorial;
        TextView tvDate;
    }

}
