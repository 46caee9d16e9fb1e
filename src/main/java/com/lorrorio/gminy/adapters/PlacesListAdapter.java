/*
 * Turns rows of a places cursor into list items that show a name, an address, an HTML abstract,
 * the first image of a JSON image list, an unvisited dot and the shared social controls. newView
 * inflates and tags a row with its ViewHolder through buildNewView, and bindView fills it from the
 * current row through bindNewView. Column positions are cached once in a static Indexes object and
 * reused for every bind. The contrast flag and the Gson parser are static too, so all adapter
 * instances share them.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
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
import com.lorrorio.gminy.utils.HtmlTagsHandler;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class PlacesListAdapter extends SocialListAdapter {
    /**
     * Built on the first bind and never rebuilt, so later cursors must keep the same column layout
     * as the first.
     */
    private static Indexes indexes;
    /**
     * One shared parser, reused on every bind to read the image JSON.
     */
    private static Gson gson = new Gson();
    /**
     * Each constructor call overwrites this, so buildNewView colours rows by the most recently
     * created adapter.
     */
    static boolean contrastStatus;

    public PlacesListAdapter(Activity pContext, int pLayout, Cursor pCursor, boolean pAutoRequery, SocialListInteraction pListInteraction, boolean pContrastStatus) {
        super(pContext, pLayout, pCursor, pAutoRequery, pListInteraction, pContrastStatus);
        contrastStatus = pContrastStatus;
    }

    /**
     * Maps each column name to its position; a missing column gives -1. createSocialIndexes adds
     * the social columns to the same object.
     */
    private static void createIndexes(Cursor pCursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = pCursor.getColumnIndex("_id");
        indexes.mColumnIndexName = pCursor.getColumnIndex("name");
        indexes.mColumnIndexAddr = pCursor.getColumnIndex("addr");
        indexes.mColumnIndexAbstr = pCursor.getColumnIndex("abstr");
        indexes.mColumnIndexImgsJson = pCursor.getColumnIndex("imgs_json");
        indexes.mColumnIndexVisited = pCursor.getColumnIndex("visited");
        createSocialIndexes(pCursor, indexes);
    }

    @Override
    public View newView(Context pContext, Cursor pCursor, ViewGroup pParent) {
        return buildNewView(pContext, pParent);
    }

    static View buildNewView(Context pContext, ViewGroup pParent) {
        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.list_item_place, pParent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = v.findViewById(R.id.list_item_place_TV_name);
        viewHolder.tvAddress = v.findViewById(R.id.list_item_place_TV_addr);
        viewHolder.tvAbstr = v.findViewById(R.id.list_item_place_TV_abstr);
        viewHolder.imgImg = v.findViewById(R.id.list_item_place_IMG_img);
        viewHolder.ivDot = v.findViewById(R.id.list_item_place_IMG_dot);

        createSocialView(viewHolder, v);

        // In the non-contrast branch the dot gets no colour filter, so it keeps whatever tint the
        // layout gives it.
        if(contrastStatus){
            viewHolder.tvName.setTextColor(Color.rgb(
                    255, 254, 84));
            viewHolder.tvAddress.setTextColor(Color.rgb(
                    255, 254, 84));
            viewHolder.tvAbstr.setTextColor(Color.rgb(
                    255, 254, 84));
            viewHolder.ivDot.setColorFilter(Color.rgb(
                    255, 254, 84));
        }else {
            viewHolder.tvName.setTextColor(Color.BLACK);
            viewHolder.tvAbstr.setTextColor(Color.parseColor("#4a4a4a"));
            viewHolder.tvAddress.setTextColor(Color.parseColor("#4a4a4a"));
        }

        // bindNewView reads this holder back from the tag instead of searching the view tree on
        // each bind.
        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void bindView(View view, Context pContext, Cursor pCursor) {
        bindNewView(view, pCursor, mListInteraction, mCornerRadiusPx);
    }

    static void bindNewView(View pView, Cursor pCursor, SocialListInteraction pListInteraction, int pCornerRadiusPx) {
        if (PlacesListAdapter.indexes == null) {
            PlacesListAdapter.createIndexes(pCursor);
        }

        ViewHolder viewHolder = (ViewHolder) pView.getTag();

        // A value of 0 means the place is unvisited, so the dot shows; otherwise GONE removes it
        // from the layout.
        if (pCursor.getInt(PlacesListAdapter.indexes.mColumnIndexVisited) == 0) {
            viewHolder.ivDot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivDot.setVisibility(View.GONE);
        }

        String name = pCursor.getString(PlacesListAdapter.indexes.mColumnIndexName);
        viewHolder.tvName.setText(name == null ? "": name);

        String address = pCursor.getString(PlacesListAdapter.indexes.mColumnIndexAddr);
        viewHolder.tvAddress.setText(address == null ? "": address);

        String abstr = pCursor.getString(PlacesListAdapter.indexes.mColumnIndexAbstr);
        // The abstract is parsed as HTML, with HtmlTagsHandler handling the tags; null or empty
        // text becomes "" so a recycled row is cleared.
        viewHolder.tvAbstr.setText(TextUtils.isEmpty(abstr) ? "": Html.fromHtml(abstr, null, new HtmlTagsHandler()));

        String imgsJson = pCursor.getString(PlacesListAdapter.indexes.mColumnIndexImgsJson);
        // Clears any earlier load and bitmap so a recycled row neither shows nor later receives
        // the previous place's image.
        Picasso.get().cancelRequest(viewHolder.imgImg);
        viewHolder.imgImg.setImageBitmap(null);
        if (!TextUtils.isEmpty(imgsJson)) {
            // The column holds a JSON array of Image objects, and only the first element's url is
            // loaded. A null result or an empty array leaves the view blank.
            Image[] images = gson.fromJson(imgsJson, Image[].class);
            if (images != null &&
                    images.length > 0) {
                // Scales the image down to at most 2048 px wide, keeping its aspect ratio, and
                // rounds the corners by the given radius with no margin.
                Picasso.get()
                        .load(images[0].url)
                        .transform(new RoundedCornersTransformation(pCornerRadiusPx, 0))
                        .resize(2048, 0)
                        .onlyScaleDown()
                        .into(viewHolder.imgImg);
            }
        }

        // Passes the row id and the "PLACE" type to the shared social binding along with the
        // indexes for the social columns.
        bindSocialView(viewHolder, pCursor, "PLACE", pCursor.getLong(PlacesListAdapter.indexes.mColumnIndexId), pListInteraction, PlacesListAdapter.indexes);
    }

    private static class ViewHolder extends SocialViewHolder {
        TextView tvName;
        TextView tvAddress;
        TextView tvAbstr;
        ImageView imgImg;
        ImageView ivDot;
    }

    private static class Indexes extends SocialIndexes {
        private int mColumnIndexId;
        private int mColumnIndexName;
        private int mColumnIndexAddr;
        private int mColumnIndexAbstr;
        private int mColumnIndexImgsJson;
        private int mColumnIndexVisited;
    }
}
