/*
 * Binds news rows from a cursor, extending SocialListAdapter. newView inflates the news layout and
 * stores a holder as the view's tag. bindView reads the row's columns into that holder, loads the
 * first image, then passes the holder, the NEWS label and the row id to bindSocialView. The
 * building and binding work lives in static methods that share static state: the contrast flag and
 * the column indexes.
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

/**
 * Adapter used for News cards
 */
public class NewsListAdapter extends SocialListAdapter {

    /**
     * Static and overwritten by every constructor, so the last adapter built sets it for all
     * instances. buildNewView reads it, so colours are fixed when a row view is inflated, not when
     * it is bound.
     */
    static boolean contrastStatus;

    public NewsListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction socialListInteraction,
                           boolean contrastStatus) {
        super(activity, layout, c, autoRequery, socialListInteraction, contrastStatus);
        this.contrastStatus = contrastStatus;
    }

    private static Gson gson = new Gson();
    /**
     * Built on the first bind and never rebuilt. Every later cursor, in this or any other
     * instance, is read with the column positions of the first one, so all news cursors need the
     * same columns in the same order.
     */
    private static Indexes indexes;

    private static class Indexes extends SocialIndexes {
        private int mColumnIndexPublTsString;
        private int mColumnIndexEditorial;
        private int mColumnIndexTitle;
        private int mColumnIndexAbstr;
        private int mColumnIndexImgsJson;
        private int mColumnIndexId;
        private int mColumnIndexVisited;
    }

    private static class ViewHolder extends SocialViewHolder {
        TextView tvDate;
        TextView tvEditorial;
        TextView tvTitle;
        TextView tvAbstr;
        ImageView imgImg;
        ImageView ivDot;
    }

    /**
     * Looks up each news column by name, then lets createSocialIndexes fill the fields inherited
     * from SocialIndexes on the same object.
     */
    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = cursor.getColumnIndex("_id");
        indexes.mColumnIndexPublTsString = cursor.getColumnIndex("publ_ts_string");
        indexes.mColumnIndexEditorial = cursor.getColumnIndex("editorial");
        indexes.mColumnIndexTitle = cursor.getColumnIndex("title");
        indexes.mColumnIndexAbstr = cursor.getColumnIndex("abstr");
        indexes.mColumnIndexImgsJson = cursor.getColumnIndex("imgs_json");
        indexes.mColumnIndexVisited = cursor.getColumnIndex("visited");
        createSocialIndexes(cursor, indexes);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return buildNewView(context, parent);
    }

    /**
     * Static, so it needs no adapter instance; it reads only the static contrast flag to pick the
     * text and dot colours.
     */
    static View buildNewView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_news, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvDate = view.findViewById(R.id.list_item_news_TV_date);
        holder.tvEditorial = view.findViewById(R.id.list_item_news_TV_editorial);
        holder.tvTitle = view.findViewById(R.id.list_item_news_TV_title);
        holder.tvAbstr = view.findViewById(R.id.list_item_news_TV_abstr);
        holder.imgImg = view.findViewById(R.id.list_item_news_IMG_img);
        holder.ivDot = view.findViewById(R.id.list_item_news_IMG_dot);

        createSocialView(holder, view);
        if(contrastStatus ){
            holder.tvTitle.setTextColor(Color.rgb(255, 254, 84));
            holder.tvAbstr.setTextColor(Color.rgb(255, 254, 84));
            holder.tvDate.setTextColor(Color.rgb(255, 254, 84));
            holder.tvEditorial.setTextColor(Color.rgb(255, 254, 84));
            holder.ivDot.setColorFilter(Color.rgb(255, 254, 84));
        }else{
            holder.tvTitle.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tvAbstr.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tvDate.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tvEditorial.setTextColor(Color.parseColor("#4a4a4a"));
            holder.ivDot.setColorFilter(Color.parseColor("#005534"));
        }

        // The holder is stored as the tag so bindNewView can cast it back rather than search the
        // view tree on every bind.
        view.setTag(holder);
        return view;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void bindView(View view, Context context, Cursor cursor) {
        bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
    }

    static void bindNewView(View view, Cursor cursor, SocialListInteraction socialListInteraction, int cornerRadiusPx) {
        if (indexes == null) {
            createIndexes(cursor);
        }
        ViewHolder holder = (ViewHolder) view.getTag();

        // Visited Icon
        boolean visited = cursor.getInt(indexes.mColumnIndexVisited) != 0;
        if (!visited) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }

        // Date Tv
        String date = cursor.getString(indexes.mColumnIndexPublTsString);
        holder.tvDate.setText(date);

        // Editorial Tv
        String editorial = cursor.getString(indexes.mColumnIndexEditorial);
        holder.tvEditorial.setText(editorial != null ? editorial : "");
        // Title Tv
        String title = cursor.getString(indexes.mColumnIndexTitle);
        holder.tvTitle.setText(title != null ? title : "");

        // Abstr Tv
        String abstr = cursor.getString(indexes.mColumnIndexAbstr);
        // A null or empty abstract becomes empty text. Otherwise it is parsed as HTML, with
        // HtmlTagsHandler receiving tags the framework does not handle.
        holder.tvAbstr.setText(!TextUtils.isEmpty(abstr) ?
                Html.fromHtml(abstr, null, new HtmlTagsHandler()) :
                "");

        // Img ImageView
        String imgsJson = cursor.getString(indexes.mColumnIndexImgsJson);
        // Cancel and clear first because the image view is reused from another row; a row with no
        // images then stays blank.
        Picasso.get().cancelRequest(holder.imgImg);
        holder.imgImg.setImageBitmap(null);
        if (!TextUtils.isEmpty(imgsJson)) {
            // The column holds a JSON array of Image objects, and only the first URL is loaded.
            // Width is capped at 2048 pixels, height 0 keeps the aspect ratio, and onlyScaleDown
            // leaves smaller images at their size.
            Image[] imgs = gson.fromJson(imgsJson, Image[].class);
            if (imgs != null && imgs.length > 0) {
                Picasso.get()
                        .load(imgs[0].url)
                        .transform(new RoundedCornersTransformation(cornerRadiusPx, 0))
                        .resize(2048, 0)
                        .onlyScaleDown()
                        .into(holder.imgImg);
            }
        }

        // The indexes passed here include the inherited fields that createSocialIndexes filled.
        bindSocialView(holder, cursor, "NEWS", cursor.getLong(indexes.mColumnIndexId),
                socialListInteraction, indexes);
    }
}
