/*
 * Shows an array of document titles as list rows, one title per position, keeping each row's
 * TextView in a holder stored as the view tag so recycled rows skip the lookup.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;

public class CompanyDocumentsArrayAdapter extends ArrayAdapter<String> {
    private String[] mTitles;
    private int mLayoutResourceId;
    private LayoutInflater mLayoutInflater;
    private boolean contrastStatus;

    public CompanyDocumentsArrayAdapter(Context context, int layoutResource, String[] titles) {
        super(context, layoutResource, titles);
        mTitles = titles;
        mLayoutResourceId = layoutResource;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means a new row is needed; otherwise the view came from this method
        // before, so its tag is always a ViewHolder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.titleTV = (TextView) convertView.findViewById(R.id.list_item_company_file_TV_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The base adapter was given the same array, so its count matches and position stays
        // within the array's bounds.
        holder.titleTV.setText(mTitles[position]);

        return convertView;
    }

    private class ViewHolder {
        public TextView titleTV;
    }
}
