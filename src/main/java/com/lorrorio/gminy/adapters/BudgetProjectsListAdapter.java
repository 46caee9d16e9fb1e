/*
 * Turns each budget-project row of a cursor into a list item showing name, abstract, a voted
 * marker and the first project image, then fills the shared social part through the superclass
 * helpers. newView inflates a fixed layout and keeps its child views in a holder stored as the
 * view tag, and bindView reads that holder back and fills it. Both steps are static methods that
 * take the corner radius and interaction as arguments, so they need no adapter instance. Column
 * positions are looked up once, from the first cursor ever bound, and kept in a static field
 * shared by every instance, so every cursor shown must have the same columns.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Image;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class BudgetProjectsListAdapter extends SocialListAdapter {


    public BudgetProjectsListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction listInteraction, boolean currentContrastStatus) {
        super(activity, layout, c, autoRequery, listInteraction, currentContrastStatus);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return buildNewView(context, parent);
    }

    /**
     * Inflates with the parent for layout params but without attaching, since the list attaches
     * rows itself. createSocialView fills the inherited social views of the same holder before it
     * is set as the tag.
     */
    static View buildNewView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_budget_project, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.tvName = (TextView) view.findViewById(R.id.list_item_budget_project_TV_name);
        holder.tvAbstr = (TextView) view.findViewById(R.id.list_item_budget_project_TV_abstr);
        holder.imgImg = (ImageView) view.findViewById(R.id.list_item_budget_project_IMG_img);
        holder.ivVote = (ImageView) view.findViewById(R.id.list_item_budget_project_IMG_vote);

        createSocialView(holder, view);

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
    }

    /**
     * The view must come from buildNewView, or the tag cast fails. The index cache is built lazily
     * from whatever cursor arrives first and is never rebuilt afterwards.
     */
    static void bindNewView(View view, Cursor cursor, SocialListInteraction interaction, int cornerRadiusPx) {
        if (indexes == null) {
            createIndexes(cursor);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // Only a voted value of exactly 1 shows the marker; 0 or any other value hides it.
        if (cursor.getInt(indexes.mColumnIndexVoted) == 1) {
            holder.ivVote.setVisibility(View.VISIBLE);
        } else {
            holder.ivVote.setVisibility(View.GONE);
        }

        String name = cursor.getString(indexes.mColumnIndexName);

        // A null value becomes empty text so a recycled row never keeps the text of the row it
        // showed before.
        if (name != null) {
            holder.tvName.setText(name);
        } else {
            holder.tvName.setText("");
        }

        String abstr = cursor.getString(indexes.mColumnIndexAbstr);

        if (abstr != null) {
            holder.tvAbstr.setText(abstr);
        } else {
            holder.tvAbstr.setText("");
        }

        String imgs = cursor.getString(indexes.mColumnIndexImgsJson);

        // Cancelling the pending load and clearing the bitmap before any new load keeps a recycled
        // row from showing, or later receiving, the previous row's picture.
        Picasso.get().cancelRequest(holder.imgImg);
        holder.imgImg.setImageBitmap(null);

        // imgs_json holds a JSON array of Image objects and only element 0's url is loaded; a null
        // or empty string, or an empty array, leaves the image blank.
        if (!TextUtils.isEmpty(imgs)) {
            Image[] imgsArr = gson.fromJson(imgs, Image[].class);

            if (imgsArr != null && imgsArr.length > 0) {
                // resize(2048, 0) with onlyScaleDown caps the width at 2048 px, keeps the aspect
                // ratio through the 0 height, and leaves smaller images at their own size.
                Picasso.get()
                        .load(imgsArr[0].url)
                        .transform(new RoundedCornersTransformation(cornerRadiusPx, 0))
                        .resize(2048, 0)
                        .onlyScaleDown()
                        .into(holder.imgImg);
            }
        }

        // The type string and row id tell the social part which item it acts on; the same indexes
        // object carries the social column positions.
        bindSocialView(holder, cursor, "BUDGETPROJECT", cursor.getLong(indexes.mColumnIndexId), interaction, indexes);
    }

    /**
     * Static, so one cache serves all instances and all cursors for the life of the process.
     */
    private static Indexes indexes;
    private static Gson gson = new Gson();

    /**
     * getColumnIndex gives -1 for a column the cursor lacks.
     */
    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexName = cursor.getColumnIndex("name");
        indexes.mColumnIndexAbstr = cursor.getColumnIndex("abstr");
        indexes.mColumnIndexImgsJson = cursor.getColumnIndex("imgs_json");
        indexes.mColumnIndexVoted = cursor.getColumnIndex("voted");

        createSocialIndexes(cursor, indexes);
    }

    /**
     * Extends SocialIndexes so one object holds both this adapter's columns and those filled by
     * createSocialIndexes.
     */
    private static class Indexes extends SocialIndexes {
        private int mColumnIndexId;
        private int mColumnIndexName;
        private int mColumnIndexAbstr;
        private int mColumnIndexImgsJson;
        private int mColumnIndexVoted;
    }

    private static class ViewHolder extends SocialViewHolder {
        TextView tvName;
        TextView tvAbstr;
        ImageView imgImg;
        ImageView ivVote;
    }
}
