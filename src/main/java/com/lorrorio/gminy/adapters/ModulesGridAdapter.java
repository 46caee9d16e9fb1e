/*
 * Fills a RecyclerView grid with module tiles from a list passed to setDataSource. Each bind
 * colours the tile, loads its icon, writes the name, and shows or hides an unread badge. A
 * contrast flag fixed at construction replaces each module's colour with black tiles and yellow
 * text. Taps go from each ViewHolder to the one listener set with setClickListener, which gets the
 * adapter position. Until setDataSource runs, the grid is empty because getItemCount reports zero
 * for a null list.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Counter;

import java.util.ArrayList;

/**
 * Adapter used for drawing the modules grid item.
 */
public class ModulesGridAdapter extends RecyclerView.Adapter<ModulesGridAdapter.ViewHolder> {


    private ArrayList<com.lorrorio.gminy.data.models.Module> mData;
    private LayoutInflater mInflater;
    private Context mContext;
    private ItemClickListener mClickListener;
    private ArrayList<Counter> mCounters;
    private boolean contrastStatus;

    public ModulesGridAdapter(Context context, boolean contrastStatus) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.contrastStatus = contrastStatus;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_module, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view and textview in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        com.lorrorio.gminy.data.models.Module module = getItem(position);

        // Color.parseColor throws IllegalArgumentException for a string it cannot read, so such a
        // module gets the gray background instead of failing the bind.
        try {
            if(contrastStatus){
                holder.centerBackgroundView.setBackgroundColor(Color.BLACK);
            }else{
                holder.centerBackgroundView.setBackgroundColor(Color.parseColor(module.color));
            }
        } catch (IllegalArgumentException e) {
            holder.centerBackgroundView.setBackgroundColor(mContext.getResources().getColor(R.color.colorGrayBackground));
        }
        // Holders are recycled, so any icon load still running for the previous module is
        // cancelled and its bitmap cleared. Without this, a stale icon could show, or a late load
        // could land on the wrong tile. A module with no icon URL is left blank.
        Picasso.get().cancelRequest(holder.iconIMG);
        holder.iconIMG.setImageBitmap(null);
        if (module.icon != null && module.icon.length() > 0) {
            Picasso.get() //
                    .load(module.icon) //
                    .into(holder.iconIMG);
        }
        // Both branches set text, so a recycled tile never keeps the previous module's name.
        if (module.name != null && module.name.length() > 0) {
            holder.nameTV.setText(module.name);
        } else {
            holder.nameTV.setText("");
        }

        if(contrastStatus)
            holder.nameTV.setTextColor(Color.rgb(255, 254, 84));
        else
            holder.nameTV.setTextColor(Color.WHITE);

        // The badge number is the absolute difference of items and unread: items 10 and unread 3
        // give 7, and items 3 and unread 10 also give 7. Only a difference of zero hides the
        // badge.
        int unreadItemsNum = Math.abs(module.items - module.unread);
        if (unreadItemsNum > 0) {
            holder.unreadLay.setVisibility(View.VISIBLE);
            holder.unreadTVNumber.setText(unreadItemsNum + "");
        }else {
            if (holder.unreadLay.getVisibility() == View.VISIBLE) {
                holder.unreadLay.setVisibility(View.GONE);
            }
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View wholeView;
        View centerBackgroundView;
        ImageView iconIMG;
        TextView nameTV;
        RelativeLayout unreadLay;
        TextView unreadTVNumber;


        ViewHolder(View itemView) {
            super(itemView);
            wholeView = itemView;
            centerBackgroundView = itemView.findViewById(R.id.grid_item_background);
            iconIMG = itemView.findViewById(R.id.grid_item_IMG_icon);
            nameTV = itemView.findViewById(R.id.grid_item_TV_name);
            unreadLay = itemView.findViewById(R.id.grid_item_lay_unread_items);
            unreadTVNumber = itemView.findViewById(R.id.grid_item_TV_unread_items_number);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAbsoluteAdapterPosition can return RecyclerView.NO_POSITION (-1) when the holder
            // is no longer bound, and the listener receives that value as is.
            int pos = getAbsoluteAdapterPosition();
            if (mClickListener != null) mClickListener.onItemClick(view, pos);
        }
    }


    // convenience method for getting data at click position
    public com.lorrorio.gminy.data.models.Module getItem(int position) {
        // Reads straight from the list, so it needs setDataSource to have run and a position below
        // getItemCount.
        return mData.get(position);
    }

    public void setDataSource(ArrayList<com.lorrorio.gminy.data.models.Module> data, boolean resetBadges, boolean visible) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setCounters(ArrayList<Counter> counters) {
        mCounters = counters;
        notifyDataSetChanged();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
