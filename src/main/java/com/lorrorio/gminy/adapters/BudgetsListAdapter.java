/*
 * Binds the rows of a budget cursor to list items showing the name, an HTML description and an
 * optional closing date. The constructor looks up the column indexes once. newView inflates a row
 * and stores its three TextViews in a ViewHolder tag. bindView, run for each row shown, reads the
 * cursor's current row through the stored indexes.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.utils.HtmlTagsHandler;

/**
 * Participatory budget rows: name, description and the date voting lasts till.
 */
public class BudgetsListAdapter extends ResourceCursorAdapter {

    /**
     * Used in bindView to read the string resource for the date line.
     */
    private Activity mActivity;
    /**
     * Also passed to super, but kept here because newView inflates the row itself.
     */
    private int mLayout;

    /**
     * getColumnIndex returns -1 when a column is absent, so the cursor must contain name, descr
     * and lasts_till.
     */
    private int mColumnIndexName;
    private int mColumnIndexDescr;
    private int mColumnIndexLastsTill;

    /**
     * Caches the row's views so bindView does not call findViewById each time; newView sets it as
     * the view's tag.
     */
    private static class ViewHolder {
        TextView tvName;
        TextView tvDescr;
        TextView tvLastsTill;
    }

    /**
     * Column indexes are read once from this cursor, so any later cursor must have the same
     * columns.
     */
    public BudgetsListAdapter(Activity activity, int layout, Cursor c, boolean autoRequery) {
        super(activity, layout, c, autoRequery);
        mActivity = activity;
        mLayout = layout;
        mColumnIndexName = c.getColumnIndex("name");
        mColumnIndexDescr = c.getColumnIndex("descr");
        mColumnIndexLastsTill = c.getColumnIndex("lasts_till");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the list adds the row to its parent itself.
        View view = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.tvName = (TextView) view.findViewById(R.id.list_item_budget_TV_name);
        holder.tvDescr = (TextView) view.findViewById(R.id.list_item_budget_TV_descr);
        holder.tvLastsTill = (TextView) view.findViewById(R.id.list_item_budget_TV_lasts_till);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // This cast holds because every row view comes from newView, which always sets a
        // ViewHolder tag.
        ViewHolder holder = (ViewHolder) view.getTag();

        String name = cursor.getString(mColumnIndexName);
        // A null name is shown as empty text, so a recycled row does not keep the previous row's
        // name.
        holder.tvName.setText(name != null ? name : "");

        String descr = cursor.getString(mColumnIndexDescr);
        // A null description is also shown as empty text; otherwise the HTML is parsed with
        // HtmlTagsHandler.
        holder.tvDescr.setText(descr != null ? Html.fromHtml(descr, null, new HtmlTagsHandler()) : "");

        // The date comes as text from the server and is shown as it is; without one the line is
        // hidden.
        String lastsTill = cursor.getString(mColumnIndexLastsTill);
        if (!TextUtils.isEmpty(lastsTill)) {
            holder.tvLastsTill.setVisibility(View.VISIBLE);
            // The date text is placed into the budget_lasts_till format string.
            holder.tvLastsTill.setText(mActivity.getString(R.string.budget_lasts_till, lastsTill));
        } else {
            holder.tvLastsTill.setVisibility(View.GONE);
        }
    }
}
