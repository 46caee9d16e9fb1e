/*
 * Fills a list of councils with one row per item, showing the name and a select icon. ArrayAdapter
 * supplies the items and getView binds each one. The selected row positions are read from
 * DBAdapter once, in the constructor. contrastStatus chooses yellow or white styling for every
 * row.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.DBAdapter;
import com.lorrorio.gminy.data.models.Council;

import java.util.ArrayList;

public class CouncilListAdapter extends ArrayAdapter<Council> {

    ImageView icon;

    private ArrayList<Council> list;
    private Context context;
    private DBAdapter db;
    private ArrayList<Integer> selectedCouncils;

    TextView txtName,txtAmount,txtUnit;
    ImageButton btnEdit,btnDelete;
    private Council council;
    private int mSelection = 0;
    private static boolean contrastStatus;

    public CouncilListAdapter(Context context, ArrayList<Council> list, boolean contrastStatus) {
        super(context, 0, list);
        this.list = list;
        this.context = context;
        db = DBAdapter.getInstance(context);
        // Loaded only once, so selections saved later are not seen until a new adapter is built.
        // The values are compared with row positions, so they match only while the list keeps the
        // order they were stored in.
        selectedCouncils = db.getAllSelectedCouncilsPositions();
        // The field is static, so the value from the most recent constructor applies to every
        // instance.
        this.contrastStatus = contrastStatus;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_council, parent, false);
        }


        Council council = getItem(position);

        txtName = (TextView) convertView.findViewById(R.id.council_row_title);
        icon = (ImageView) convertView.findViewById(R.id.council_select_icon);

        txtName.setText(council.getName());

        // check if selected and show select icon
        if (selectedCouncils.contains(position)) {
            icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            icon.setVisibility(View.INVISIBLE);
        }
        if(contrastStatus){
            txtName.setTextColor(Color.rgb(255,254,84));
            icon.setColorFilter(Color.rgb(255,254,84));
        } else {
            txtName.setTextColor(Color.WHITE);
            icon.setColorFilter(Color.WHITE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // Counts the same list object that was given to super, so the count and the items stay in
        // step.
        return list.size();
    }
}
