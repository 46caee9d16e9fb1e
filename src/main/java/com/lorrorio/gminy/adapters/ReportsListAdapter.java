/*
 * Shows report rows from a database cursor as list items. Each item has a name, a status label, a
 * dot for unvisited rows, an optional rounded thumbnail loaded through Picasso, and the like,
 * dislike, comment and favourite controls from SocialListAdapter. newView inflates
 * list_item_report and caches its child views in a ViewHolder stored as the view's tag, and
 * bindView fills that holder from the current cursor row. Column positions are looked up on the
 * first bind and kept in a static Indexes object, so every later row and every later instance
 * reuses them. The static contrast flag picks yellow-on-black or grey-on-light colours when views
 * are built.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class ReportsListAdapter extends SocialListAdapter {

    /**
     * Static cache of column positions, filled by createIndexes on the first bindNewView call and
     * never rebuilt, even for a new cursor or a new adapter instance.
     */
    private static Indexes indexes;
    /**
     * Static and overwritten by each constructor, so views built after a later instance is created
     * take that instance's setting.
     */
    static boolean contrastStatus;
    private static Gson gson = new Gson();

    public ReportsListAdapter(Activity activity, int layout, Cursor cursor, boolean autoRequery, SocialListInteraction listInteraction, boolean contrast) {
        super(activity, layout, cursor, autoRequery, listInteraction, contrast);
        // The same flag also goes to the superclass, which keeps its own static copy for the
        // social controls.
        contrastStatus = contrast;
    }

    /**
     * getColumnIndex returns -1 for a column the cursor lacks, and that value is stored unchanged.
     */
    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexName = cursor.getColumnIndex("name");
        indexes.mColumnIndexThumbnail = cursor.getColumnIndex("thumbnail");
        indexes.mColumnIndexStatus = cursor.getColumnIndex("status");
        indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");
        createSocialIndexes(cursor, indexes);
    }

    @Override
    public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
        return buildNewView(context, parent);
    }

    /**
     * Static, so it needs no adapter instance; the only per-screen state it reads is the static
     * contrastStatus.
     */
    static View buildNewView(final Context context, final ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.list_item_report, parent, false);
        final ViewHolder holder = new ViewHolder();
        holder.tvName = view.findViewById(R.id.list_item_report_TV_name);
        holder.tvStatus = view.findViewById(R.id.list_item_report_TV_status);
        holder.imgThumbnail = view.findViewById(R.id.list_item_report_IMG_thumbnail);
        holder.ivDot = view.findViewById(R.id.list_item_report_IMG_dot);
        // Contrast mode gives a black background with yellow text and a yellow dot tint; otherwise
        // the text is dark grey, the dot green and the background light grey.
        if (contrastStatus) {
            view.setBackgroundColor(Color.BLACK);
            holder.tvName.setTextColor(Color.rgb(255, 254, 84));
            holder.tvStatus.setTextColor(Color.rgb(255, 254, 84));
            holder.ivDot.setColorFilter(Color.rgb(255, 254, 84));
        } else {
            holder.tvName.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tvStatus.setTextColor(Color.parseColor("#4a4a4a"));
            holder.ivDot.setColorFilter(Color.parseColor("#005534"));
            view.setBackgroundColor(Color.parseColor("#f6f5f5"));
        }
        // Fills the inherited social fields of the same holder before it becomes the tag, so
        // bindSocialView finds them there on every bind.
        createSocialView(holder, view);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        // Passes this instance's interaction callback and the corner radius that SocialListAdapter
        // computed from its dimension resource.
        bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
    }

    static void bindNewView(final View view, final Cursor cursor, final SocialListInteraction listInteraction, int cornerRadiusPx) {
        if (indexes == null) {
            createIndexes(cursor);
        }
        final ViewHolder holder = (ViewHolder)view.getTag();
        // A visited value of 0 shows the unread dot, and any other value, such as 1, hides it with
        // GONE so it takes no space.
        int visitedCheck=cursor.getInt(indexes.mColumnIndexVisited);
        if (visitedCheck == 0) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }
        String reportName = cursor.getString(indexes.mColumnIndexName);
        holder.tvName.setText(reportName);
        int reportStatus = cursor.getInt(indexes.mColumnIndexStatus);
        // Maps the numeric status to a label: 0 is new, 1 is received, 2 is closed, and any other
        // value, for example 5, leaves the label blank.
        switch (reportStatus) {
            case 0:
                holder.tvStatus.setText(R.string.report_status_new);
                break;
            case 1:
                holder.tvStatus.setText(R.string.report_status_received);
                break;
            case 2:
                holder.tvStatus.setText(R.string.report_status_closed);
                break;
            default:
                holder.tvStatus.setText("");
        }

        String thumbnail = cursor.getString(indexes.mColumnIndexThumbnail);
        // A recycled row may still have a pending load for an earlier report, so the load is
        // cancelled and the old bitmap cleared before the new one starts.
        Picasso.get().cancelRequest(holder.imgThumbnail);
        holder.imgThumbnail.setImageBitmap(null);
        if (!TextUtils.isEmpty(thumbnail)) {
            // A width of 2048 with height 0 keeps the aspect ratio, and onlyScaleDown leaves
            // narrower images at their own size; corners are rounded by the radius with no margin.
            Picasso.get().load(thumbnail)
                    .transform(new RoundedCornersTransformation(cornerRadiusPx, 0))
                    .resize(2048, 0)
                    .onlyScaleDown()
                    .into(holder.imgThumbnail);
        }

        // The content type "REPORT" and the row's _id identify this item in every favourite, like,
        // dislike and comment callback.
        bindSocialView(holder, cursor, "REPORT", cursor.getLong(indexes.mColumnIndexId), listInteraction, indexes);
    }


    /**
     * Holder for the report-specific views; it extends SocialViewHolder, so a single tag object
     * carries both sets of views.
     */
    private static class ViewHolder extends SocialViewHolder {
        TextView tvName;
        TextView tvStatus;
        ImageView imgThumbnail;
        ImageView ivDot;
    }

    /**
     * Report column positions plus the three social count columns inherited from SocialIndexes.
     */
    private static class Indexes extends SocialIndexes {
        private int mColumnIndexId;
        private int mColumnIndexName;
        private int mColumnIndexThumbnail;
        private int mColumnIndexStatus;
        private int mColumnIndexVisited;
    }

}
