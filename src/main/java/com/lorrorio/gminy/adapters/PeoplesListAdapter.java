/*
 * Turns rows of a people cursor into list items that show a full name, a function, a quote, a
 * rounded photo, an unvisited dot and the shared social controls. newView inflates a row through
 * buildNewView, which caches the child views in a ViewHolder stored as the view's tag. bindView
 * then fills that holder from the current cursor row through bindNewView. Column positions are
 * looked up once into a static Indexes object, and the contrast flag is also static, so every
 * instance of the adapter shares both.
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

import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class PeoplesListAdapter extends SocialListAdapter {
    /**
     * Created on the first bind and never reset, so every later cursor is read with the column
     * positions taken from the first one.
     */
    private static Indexes indexes;

    /**
     * Static and overwritten by each constructor call, so views built after the newest adapter is
     * created use that adapter's colour scheme.
     */
    static boolean contrastStatus;

    public PeoplesListAdapter(Activity pContext, int pLayout, Cursor pCursor, boolean pAutoRequery, SocialListAdapter.SocialListInteraction pListInteraction, boolean pContrastStatus) {
        super(pContext, pLayout, pCursor, pAutoRequery, pListInteraction, pContrastStatus);
        contrastStatus = pContrastStatus;
    }

    /**
     * Resolves each column name to its position once; getColumnIndex returns -1 for a missing
     * column. createSocialIndexes then adds the social columns to the same object, which is why
     * Indexes extends SocialIndexes.
     */
    private static void createIndexes(Cursor pCursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = pCursor.getColumnIndex("_id");
        indexes.mColumnIndexName = pCursor.getColumnIndex("name");
        indexes.mColumnIndexSurname = pCursor.getColumnIndex("surname");
        indexes.mColumnIndexFunction = pCursor.getColumnIndex("function");
        indexes.mColumnIndexQuote = pCursor.getColumnIndex("quote");
        indexes.mColumnIndexImg = pCursor.getColumnIndex("img");
        indexes.mColumnIndexVisited = pCursor.getColumnIndex("visited");
        createSocialIndexes(pCursor, indexes);
    }

    @Override
    public View newView(Context pContext, Cursor pCursor, ViewGroup pParent) {
        return buildNewView(pContext, pParent);
    }

    /**
     * Colours are fixed here when the row is inflated, and bindNewView never sets them again, so a
     * recycled view keeps the scheme that was current when it was created.
     */
    static View buildNewView(Context pContext, ViewGroup pParent) {
        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.list_item_person, pParent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = v.findViewById(R.id.list_item_person_TV_name);
        viewHolder.tvFunction = v.findViewById(R.id.list_item_person_TV_function);
        viewHolder.tvQuote = v.findViewById(R.id.list_item_person_TV_quote);
        viewHolder.imgImg = v.findViewById(R.id.list_item_person_IMG_img);
        viewHolder.ivDot = v.findViewById(R.id.list_item_person_IMG_dot);

        createSocialView(viewHolder, v);

        if(contrastStatus){
            viewHolder.tvName.setTextColor(Color.rgb(
                    255, 254, 84));
            viewHolder.tvFunction.setTextColor(Color.rgb(
                    255, 254, 84));
            viewHolder.tvQuote.setTextColor(Color.rgb(
                    255, 254, 84));
            viewHolder.ivDot.setColorFilter(Color.rgb(
                    255, 254, 84));
        }else {
            viewHolder.tvName.setTextColor(Color.parseColor("#4a4a4a"));
            viewHolder.tvFunction.setTextColor(Color.parseColor("#4a4a4a"));
            viewHolder.tvQuote.setTextColor(Color.parseColor("#4a4a4a"));
            viewHolder.ivDot.setColorFilter(Color.parseColor("#005534"));
        }

        // bindNewView casts this tag back to ViewHolder, so every view it binds must come from
        // this method.
        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void bindView(View view, Context pContext, Cursor pCursor) {
        bindNewView(view, pCursor, mListInteraction, mCornerRadiusPx);
    }

    static void bindNewView(View pView, Cursor pCursor, SocialListInteraction pListInteraction, int pCornerRadiusPx) {
        if (PeoplesListAdapter.indexes == null) {
            PeoplesListAdapter.createIndexes(pCursor);
        }

        ViewHolder viewHolder = (ViewHolder) pView.getTag();

        // A visited value of 0 marks an unseen person and shows the dot; any other value hides it
        // with GONE, so the dot takes no space.
        if (pCursor.getInt(PeoplesListAdapter.indexes.mColumnIndexVisited) == 0) {
            viewHolder.ivDot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivDot.setVisibility(View.GONE);
        }

        String name = pCursor.getString(PeoplesListAdapter.indexes.mColumnIndexName);
        String surname = pCursor.getString(PeoplesListAdapter.indexes.mColumnIndexSurname);
        // Joins name and surname with a single space only when both are present: "X" and "Y" give
        // "X Y", a null name with "Y" gives "Y", and two nulls give an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        if (name != null) {
            stringBuilder.append(name);
        }
        if (surname != null) {
            if (stringBuilder.length() > 0) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(surname);
        }
        viewHolder.tvName.setText(stringBuilder.toString());

        String function = pCursor.getString(PeoplesListAdapter.indexes.mColumnIndexFunction);
        // Null columns become "" so a recycled row never keeps the text of the entry it showed
        // before.
        viewHolder.tvFunction.setText(function == null ? "": function);

        String quote = pCursor.getString(PeoplesListAdapter.indexes.mColumnIndexQuote);
        viewHolder.tvQuote.setText(quote == null ? "": quote);

        String img = pCursor.getString(PeoplesListAdapter.indexes.mColumnIndexImg);
        // Cancelling any pending load and clearing the bitmap first stops an image requested for
        // an earlier row from landing in this recycled view. It also leaves the view blank when
        // this row has no image.
        Picasso.get().cancelRequest(viewHolder.imgImg);
        viewHolder.imgImg.setImageBitmap(null);
        if (!TextUtils.isEmpty(img)) {
            // A height of 0 in resize keeps the aspect ratio. onlyScaleDown leaves images that are
            // already narrower than 2048 px at their own size.
            Picasso.get()
                    .load(img)
                    .transform(new RoundedCornersTransformation(pCornerRadiusPx, 0))
                    .resize(2048, 0)
                    .onlyScaleDown()
                    .into(viewHolder.imgImg);
        }

        // Hands the row id and the "PERSON" type to the shared social binding, together with the
        // indexes that hold its social columns.
        bindSocialView(viewHolder, pCursor, "PERSON", pCursor.getLong(PeoplesListAdapter.indexes.mColumnIndexId), pListInteraction, PeoplesListAdapter.indexes);
    }

    /**
     * Extends SocialViewHolder so that createSocialView and bindSocialView can fill the shared
     * social views of this same holder.
     */
    private static class ViewHolder extends SocialViewHolder {
        TextView tvName;
        TextView tvFunction;
        TextView tvQuote;
        ImageView imgImg;
        ImageView ivDot;
    }

    private static class Indexes extends SocialIndexes {
        private int mColumnIndexId;
        private int mColumnIndexName;
        private int mColumnIndexSurname;
        private int mColumnIndexFunction;
        private int mColumnIndexQuote;
        private int mColumnIndexImg;
        private int mColumnIndexVisited;
    }
}
