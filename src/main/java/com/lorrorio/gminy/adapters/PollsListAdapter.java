/*
 * Turns rows of a polls cursor into list items that show a title, an end date and an unvisited
 * dot. Once a poll has ended, each item also shows a results button and the shared social
 * controls. buildNewView inflates the row, styles it by the static contrast flag and tags it with
 * its ViewHolder. bindNewView fills it from the current row, using column positions cached once in
 * a static Indexes object. The ended-or-active test compares the stored end time with the current
 * clock on each bind.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.paris.Paris;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.lists.ActivityPollsList;
import com.lorrorio.gminy.activities.polls.ActivityPollResults;
import com.lorrorio.gminy.utils.DateHelper;

import java.util.Calendar;

public class PollsListAdapter extends SocialListAdapter {
    /**
     * Computed on the first bind and kept for the life of the process, so every cursor bound later
     * is read with the first cursor's positions.
     */
    private static Indexes indexes;

    /**
     * Static, so the latest constructor call decides the colours of every row built afterwards.
     */
    static boolean contrastStatus;

    public PollsListAdapter(ActivityPollsList pContext, int pLayout, Cursor pCursor, boolean pAutoRequery, SocialListInteraction pListInteraction, boolean pContrastStatus) {
        super(pContext, pLayout, pCursor, pAutoRequery, pListInteraction, pContrastStatus);
        contrastStatus = pContrastStatus;
    }

    /**
     * Looks up id, name, end time and visited columns, then lets createSocialIndexes add the
     * social columns to the same object.
     */
    private static void createIndexes(Cursor pCursor) {
        indexes = new Indexes();
        indexes.mColumnIndexId = pCursor.getColumnIndex("_id");
        indexes.mColumnIndexName = pCursor.getColumnIndex("name");
        indexes.mColumnIndexActiveTill = pCursor.getColumnIndex("active_till");
        indexes.mColumnIndexVisited = pCursor.getColumnIndex("visited");
        createSocialIndexes(pCursor, indexes);
    }

    @Override
    public View newView(Context pContext, Cursor pCursor, ViewGroup pParent) {
        return buildNewView(pContext, pParent);
    }

    static View buildNewView(Context pContext, ViewGroup pParent) {
        LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.list_item_poll, pParent, false);

        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = v.findViewById(R.id.list_item_poll_TV_name);
        viewHolder.tvDate = v.findViewById(R.id.list_item_poll_TV_date);
        viewHolder.imgDot = v.findViewById(R.id.list_item_poll_IMG_dot);
        viewHolder.btnResults = v.findViewById(R.id.list_item_poll_BTN_result);
        viewHolder.socialLayout = v.findViewById(R.id.social_lay);

        if(contrastStatus){
            viewHolder.tvName.setTextColor(Color.rgb(
                    255, 254, 84));
            viewHolder.tvDate.setTextColor(Color.rgb(
                    255, 254, 84));
            viewHolder.imgDot.setColorFilter(Color.rgb(
                    255, 254, 84));
            // Paris applies a whole style resource to the button, so the button's look comes from
            // a style in both branches instead of single colour calls.
            Paris.style(viewHolder.btnResults).apply(R.style.Button_Constrast);
        }else {
            viewHolder.tvName.setTextColor(Color.parseColor("#4a4a4a"));
            viewHolder.tvDate.setTextColor(Color.parseColor("#4a4a4a"));
            viewHolder.imgDot.setColorFilter(Color.parseColor("#005534"));
            Paris.style(viewHolder.btnResults).apply(R.style.AppTheme_Button);
        }

        createSocialView(viewHolder, v);

        v.setTag(viewHolder);

        return v;
    }

    @Override
    public void bindView(View view, Context pContext, Cursor pCursor) {
        // Unlike the people and places lists, no corner radius is passed, because poll rows load
        // no image.
        bindNewView(view, pCursor, mListInteraction);
    }

    static void bindNewView(View pView, Cursor pCursor, SocialListInteraction pListInteraction) {
        if (PollsListAdapter.indexes == null) {
            PollsListAdapter.createIndexes(pCursor);
        }

        ViewHolder viewHolder = (ViewHolder) pView.getTag();

        // A visited value of 0 shows the dot; any other value hides it with GONE.
        if (pCursor.getInt(PollsListAdapter.indexes.mColumnIndexVisited) == 0) {
            viewHolder.imgDot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgDot.setVisibility(View.GONE);
        }

        viewHolder.tvName.setText(pCursor.getString(PollsListAdapter.indexes.mColumnIndexName));

        // The end time is stored in seconds, so it is multiplied by 1000 before it is compared
        // with the clock in milliseconds: a stored 100 becomes 100000 ms.
        long activeTill = pCursor.getLong(PollsListAdapter.indexes.mColumnIndexActiveTill);
        viewHolder.tvDate.setText(DateHelper.tsToDate(activeTill));

        // Results and social actions are shown only once the poll has ended
        if (activeTill * 1000 > Calendar.getInstance().getTimeInMillis()) {
            // Clearing the listener as well as hiding the button stops a recycled row, previously
            // bound to an ended poll, from keeping that poll's click action.
            viewHolder.btnResults.setVisibility(View.GONE);
            viewHolder.btnResults.setOnClickListener(null);
            viewHolder.socialLayout.setVisibility(View.GONE);
            return;
        }


        // Read into a final local so the click listener below captures this row's id, not whatever
        // row the cursor points to when the user taps.
        final long id = pCursor.getLong(PollsListAdapter.indexes.mColumnIndexId);

        // Made visible again because the same view may have been hidden by an earlier bind of an
        // active poll.
        viewHolder.socialLayout.setVisibility(View.VISIBLE);
        bindSocialView(viewHolder, pCursor, "POLL", id, pListInteraction, PollsListAdapter.indexes);

        viewHolder.btnResults.setVisibility(View.VISIBLE);
        viewHolder.btnResults.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the results screen from the row view's own context and passes the poll id
                // under the "poll_id" extra.
                Intent intent = new Intent(pView.getContext(), ActivityPollResults.class);
                intent.putExtra("poll_id", id);
                pView.getContext().startActivity(intent);
            }
        });
    }

    private static class ViewHolder extends SocialViewHolder {
        TextView tvName;
        TextView tvDate;
        ImageView imgDot;
        Button btnResults;
        View socialLayout;
    }

    private static class Indexes extends SocialIndexes {
        private int mColumnIndexId;
        private int mColumnIndexName;
        private int mColumnIndexActiveTill;
        private int mColumnIndexVisited;
    }
}
