/*
 * Turns rows of a radio cursor into list items that show a name, an HTML abstract and a rounded
 * thumbnail, which is the first image of a JSON image list. Unlike the other list adapters, it
 * extends ResourceCursorAdapter directly and has no visited dot and no social controls. newView
 * builds and tags a row with its ViewHolder through buildNewView. bindView fills it through
 * bindNewView, using column positions cached once in a static Indexes object and a corner radius
 * read from resources in the constructor.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityRadioList;
import com.lorrorio.gminy.data.models.Image;
import com.lorrorio.gminy.utils.HtmlTagsHandler;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class RadioListAdapter extends ResourceCursorAdapter {
    /**
     * Filled on the first bind only, so later cursors must have the same column layout.
     */
    private static Indexes indexes;

    /**
     * Read once from a dimension resource in pixels and passed to every bind for the thumbnail's
     * rounded corners.
     */
    private int mCornerRadiusPx;

    /**
     * Shared by all instances; each constructor call replaces it, and only views inflated
     * afterwards use the new value.
     */
    static boolean contrastStatus;

    public RadioListAdapter(ActivityRadioList pContext, int pLayout, Cursor pCursor, boolean pAutoRequery, boolean pContrastStatus) {
        super(pContext, pLayout, pCursor, pAutoRequery);
        mCornerRadiusPx = pContext.getResources().getDimensionPixelSize(R.dimen.dp12);
        contrastStatus = pContrastStatus;
    }

    /**
     * Maps only the three columns this list reads; getColumnIndex returns -1 for any that the
     * cursor lacks.
     */
    private static void createIndexes(Cursor pCursor) {
        indexes = new Indexes();
        indexes.mColumnIndexName = pCursor.getColumnIndex("name");
        indexes.mColumnIndexAbstr = pCursor.getColumnIndex("abstr");
        indexes.mColumnIndexImgsJson = pCursor.getColumnIndex("imgs_json");
    }

    @Override
    public View newView(Context pContext, Cursor pCursor, ViewGroup pParent) {
        return buildNewView(pContext, pParent);
    }

    static View buildNewView(Context pContext, ViewGroup pParent) {
        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.list_item_radio, pParent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = v.findViewById(R.id.list_item_radio_TV_name);
        viewHolder.tvAbstr = v.findViewById(R.id.list_item_radio_TV_abstr);
        viewHolder.imgThumb = v.findViewById(R.id.list_item_radio_IMG_thumb);

        // Colours are set once at inflation, so bindNewView leaves them as they are on recycled
        // rows.
        if(contrastStatus){
            viewHolder.tvName.setTextColor(Color.rgb(
                    255, 254, 84));
            viewHolder.tvAbstr.setTextColor(Color.rgb(
                    255, 254, 84));
        }else {
            viewHolder.tvName.setTextColor(Color.BLACK);
            viewHolder.tvAbstr.setTextColor(Color.parseColor("#4a4a4a"));
        }

        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void bindView(View view, Context pContext, Cursor pCursor) {
        bindNewView(view, pCursor, mCornerRadiusPx);
    }

    static void bindNewView(View pView, Cursor pCursor, int pCornerRadiusPx) {
        if (RadioListAdapter.indexes == null) {
            RadioListAdapter.createIndexes(pCursor);
        }

        ViewHolder viewHolder = (ViewHolder) pView.getTag();

        // The name is set straight from the column with no empty-string fallback, unlike the other
        // list adapters.
        viewHolder.tvName.setText(pCursor.getString(RadioListAdapter.indexes.mColumnIndexName));

        String abstr = pCursor.getString(RadioListAdapter.indexes.mColumnIndexAbstr);
        // Renders the abstract as HTML, with HtmlTagsHandler handling the tags.
        viewHolder.tvAbstr.setText(Html.fromHtml(abstr, null, new HtmlTagsHandler()));

        String imgsJson = pCursor.getString(RadioListAdapter.indexes.mColumnIndexImgsJson);
        // Cancelling the old request and clearing the bitmap keeps a recycled row from showing, or
        // later receiving, another station's thumbnail.
        Picasso.get().cancelRequest(viewHolder.imgThumb);
        viewHolder.imgThumb.setImageBitmap(null);
        if (!TextUtils.isEmpty(imgsJson)) {
            // A new Gson parser is made on each bind to read the JSON array of Image objects. Only
            // the first element's url is used, and a null or empty array leaves the thumbnail
            // blank.
            Image[] images = new Gson().fromJson(imgsJson, Image[].class);
            if (images != null &&
                    images.length > 0) {
                // Shrinks the image to at most 2048 px wide, keeping its proportions, and never
                // enlarges smaller images.
                Picasso.get()
                        .load(images[0].url)
                        .transform(new RoundedCornersTransformation(pCornerRadiusPx, 0))
                        .resize(2048, 0)
                        .onlyScaleDown()
                        .into(viewHolder.imgThumb);
            }
        }

    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvAbstr;
        ImageView imgThumb;
    }

    private static class Indexes {
        private int mColumnIndexName;
        private int mColumnIndexAbstr;
        private int mColumnIndexImgsJson;
    }
}
