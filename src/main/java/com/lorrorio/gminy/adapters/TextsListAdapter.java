/*
 * Lists text items from a cursor, each showing a title, an unread dot and the social like,
 * dislike, comment and favourite controls inherited from SocialListAdapter. newView inflates
 * list_item_text and caches its views, including the social ones, in a ViewHolder stored as the
 * tag. bindView reads column positions into a static Indexes object on the first bind and then
 * fills the title, the dot and the social bar, tagging callbacks with the type "TEXT".
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorio.gminy.R;

public class TextsListAdapter extends SocialListAdapter {

    /**
     * Static cache of column positions, built on the first bind and then shared by every row and
     * every instance without being rebuilt.
     */
    private static Indexes indexes;

    public TextsListAdapter(Activity activity, int layout, Cursor cursor, boolean autoRequery, SocialListInteraction listInteraction, boolean contrast ) {
        super(activity, layout, cursor, autoRequery, listInteraction, contrast);
    }

    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexTitle = cursor.getColumnIndex("title");
        indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");
        createSocialIndexes(cursor, indexes);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return buildNewView(context, parent);
    }

    /**
     * Only the social views get contrast colours, through createSocialView and bindSocialView; the
     * title and dot keep the colours set in the layout.
     */
    static View buildNewView(final Context context, final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.list_item_text, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.tvTitle = view.findViewById(R.id.list_item_text_TV_title);
        holder.ivDot = view.findViewById(R.id.list_item_text_IMG_dot);
        createSocialView(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // Rows have no image, so unlike reports no corner radius is passed.
        bindNewView(view, cursor, mListInteraction);
    }

    static void bindNewView(final View view, final Cursor cursor, final SocialListInteraction listInteraction) {
        if (indexes == null) {
            createIndexes(cursor);
        }
        final ViewHolder holder = (ViewHolder)view.getTag();
        int visitedCheck=cursor.getInt(indexes.mColumnIndexVisited);
        // A visited value of 0 shows the unread dot, and any other value hides it with GONE.
        if (visitedCheck == 0) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }
        String title = cursor.getString(indexes.mColumnIndexTitle);
        // A null title becomes empty text, so a recycled row never shows the previous item's
        // title.
        holder.tvTitle.setText(title == null ? "" : title);

        // The content type "TEXT" and the row's _id key the favourite and click callbacks for this
        // item.
        bindSocialView(holder, cursor, "TEXT", cursor.getLong(indexes.mColumnIndexId), listInteraction, indexes);
    }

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
