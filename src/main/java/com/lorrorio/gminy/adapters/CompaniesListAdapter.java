/*
 * Binds company rows: name, address, abstract, logo, a dot for unvisited companies and a badge
 * summing three unread counters, then the shared social part through superclass helpers. View
 * building and binding are static methods working off a static column-index cache built from the
 * first cursor bound and a static contrast flag. A constructor must run before buildNewView, since
 * the flag it sets decides text colours and background once, when each row is inflated; rows
 * already created keep the colours they got then.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

public class CompaniesListAdapter extends SocialListAdapter {


    /**
     * Static and package-visible; every constructor overwrites it, so it applies to all instances
     * and to any direct buildNewView caller.
     */
    static boolean contrastStatus;

    public CompaniesListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery, SocialListInteraction listInteraction, boolean currentContrastStatus) {
        super(activity, layout, c, autoRequery, listInteraction, currentContrastStatus);
        contrastStatus = currentContrastStatus;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return buildNewView(context, parent);
    }

    /**
     * The fixed layout must contain the grid_item badge ids as well as the company ids.
     */
    static View buildNewView(Context context, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_company, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.tvName = (TextView) view.findViewById(R.id.list_item_company_TV_name);
        holder.tvAddress = (TextView) view.findViewById(R.id.list_item_company_TV_addr);
        holder.tvAbstr = (TextView) view.findViewById(R.id.list_item_company_TV_abstr);
        holder.imgImg = (ImageView) view.findViewById(R.id.list_item_company_IMG_img);
        holder.ivDot = (ImageView) view.findViewById(R.id.list_item_company_IMG_dot);

        holder.unreadLay = (RelativeLayout) view.findViewById(R.id.grid_item_lay_unread_items);
        holder.unreadTVNumber = (TextView) view.findViewById(R.id.grid_item_TV_unread_items_number);

        createSocialView(holder, view);

        // bindView never changes these colours. The normal branch leaves the dot's tint and the
        // row background at their layout values.
        if (contrastStatus) {
            holder.tvName.setTextColor(Color.rgb(255, 254, 84));
            holder.tvAddress.setTextColor(Color.rgb(255, 254, 84));
            holder.tvAbstr.setTextColor(Color.rgb(255, 254, 84));
            holder.ivDot.setColorFilter(Color.rgb(255, 254, 84));
            view.setBackgroundColor(Color.BLACK);
        } else {
            holder.tvName.setTextColor(Color.BLACK);
            holder.tvAddress.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tvAbstr.setTextColor(Color.parseColor("#4a4a4a"));
        }

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        bindNewView(view, cursor, mListInteraction, mCornerRadiusPx);
    }

    static void bindNewView(View view, Cursor cursor, SocialListInteraction interaction, int cornerRadiusPx) {
        // Built lazily from the first cursor bound and never rebuilt, so every cursor shown needs
        // the same columns.
        if (indexes == null) {
            createIndexes(cursor);
        }

        ViewHolder holder = (ViewHolder) view.getTag();

        // A visited value of 0 shows the dot; any other value hides it.
        if (cursor.getInt(indexes.columnIndexVisited) == 0) {
            holder.ivDot.setVisibility(View.VISIBLE);
        } else {
            holder.ivDot.setVisibility(View.GONE);
        }

        String name = cursor.getString(indexes.columnIndexName);

        if (name != null) {
            holder.tvName.setText(name);
        } else {
            holder.tvName.setText("");
        }

        String addr = cursor.getString(indexes.columnIndexAddr);

        if (addr != null) {
            holder.tvAddress.setText(addr);
        } else {
            holder.tvAddress.setText("");
        }

        String abstr = cursor.getString(indexes.columnIndexAbstr);

        if (abstr != null) {
            holder.tvAbstr.setText(abstr);
        } else {
            holder.tvAbstr.setText("");
        }

        String logo = cursor.getString(indexes.columnIndexLogo);

        // Cancel and clear first so a recycled row cannot show or receive the previous company's
        // logo.
        Picasso.get().cancelRequest(holder.imgImg);
        holder.imgImg.setImageBitmap(null);
        if (logo != null && logo.length() > 0) {
            Picasso.get()
                    .load(logo)
                    .transform(new RoundedCornersTransformation(cornerRadiusPx, 0))
                    .resize(2048, 0)
                    .onlyScaleDown()
                    .into(holder.imgImg);
        }

        //unread number
        int unreadCoupons = cursor.getInt(indexes.columnIndexCountersCoupons);
        int unreadDocs = cursor.getInt(indexes.columnIndexCountersDocs);
        int unreadOffers = cursor.getInt(indexes.columnIndexCountersOffers);

        // Example: 2 coupons, 0 docs and 5 offers show "7"; a total of 0 or less hides both the
        // number and its layout. Both visibilities are set on every bind, so recycled rows stay
        // correct.
        int unreadTotal = unreadCoupons + unreadDocs + unreadOffers;

        if (unreadTotal > 0) {
            holder.unreadTVNumber.setText(unreadTotal + "");
            holder.unreadTVNumber.setVisibility(View.VISIBLE);
            holder.unreadLay.setVisibility(View.VISIBLE);
        } else {
            holder.unreadTVNumber.setVisibility(View.GONE);
            holder.unreadLay.setVisibility(View.GONE);
        }

        // The "COMPANY" type and row id tell the social part which item it acts on.
        bindSocialView(holder, cursor, "COMPANY", cursor.getLong(indexes.columnIndexId), interaction,indexes);
    }

    /**
     * Static cache shared by all instances and cursors.
     */
    private static Indexes indexes;
    private static Gson gson = new Gson();

    /**
     * getColumnIndex gives -1 for any column the cursor lacks.
     */
    private static void createIndexes(Cursor cursor) {
        indexes = new Indexes();
        indexes.columnIndexId = cursor.getColumnIndex("_id");
        indexes.columnIndexName = cursor.getColumnIndex("name");
        indexes.columnIndexAddr = cursor.getColumnIndex("addr");
        indexes.columnIndexAbstr = cursor.getColumnIndex("abstr");
        indexes.columnIndexVisited = cursor.getColumnIndex("visited");
        indexes.columnIndexLogo = cursor.getColumnIndex("logo");
        indexes.columnIndexCountersCoupons = cursor.getColumnIndex("unread_coupons");
        indexes.columnIndexCountersDocs = cursor.getColumnIndex("unread_docs");
        indexes.columnIndexCountersOffers = cursor.getColumnIndex("unread_offers");

        createSocialIndexes(cursor, indexes);
    }

    /**
     * Extends SocialIndexes so createSocialIndexes can store the social column positions in the
     * same object.
     */
    private static class Indexes extends SocialIndexes {
        private int columnIndexId;
        private int columnIndexName;
        private int columnIndexAddr;
        private int columnIndexAbstr;
        private int columnIndexVisited;
        private int columnIndexLogo;
        private int columnIndexCountersCoupons;
        private int columnIndexCountersDocs;
        private int columnIndexCountersOffers;
    }

    private static class ViewHolder extends SocialViewHolder {
        TextView tvName;
        TextView tvAddress;
        TextView tvAbstr;
        ImageView imgImg;
        ImageView ivDot;

        RelativeLayout unreadLay;
        TextView unreadTVNumber;
    }
}
