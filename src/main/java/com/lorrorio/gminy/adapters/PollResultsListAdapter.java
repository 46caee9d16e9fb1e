/*
 * Shows the results of a poll as one row per question. The constructor keeps the poll's results
 * array. getView rebuilds a row's answer lines each time it is called: it first adds up the
 * question's votes, then gives each answer its rounded share of that total.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Poll;
import com.lorrorio.gminy.data.models.PollResult;
import com.lorrorio.gminy.data.models.PollResultAnswer;

/**
 * One row per question of the poll results, listing every answer with its votes and its share of
 * the question's votes.
 */
public class PollResultsListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final PollResult[] mResults;

    public PollResultsListAdapter(Activity activity, Poll poll) {
        mActivity = activity;
        // poll.results must not be null, because getCount reads its length.
        mResults = poll.results;
    }

    @Override
    public int getCount() {
        return mResults.length;
    }

    @Override
    public PollResult getItem(int position) {
        return mResults[position];
    }

    @Override
    public long getItemId(int position) {
        // Results have no id of their own, so the position serves as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_poll_result, parent, false);
        }
        PollResult result = mResults[position];
        ((TextView) convertView.findViewById(R.id.list_item_poll_result_TV_question)).setText(result.text);

        LinearLayout answersLayout = convertView.findViewById(R.id.list_item_poll_result_LL_answers);
        // Recycled rows still hold the answer views of an earlier question, so these are removed
        // before new ones are added.
        answersLayout.removeAllViews();
        // A question with no answers shows only its text.
        if (result.answers == null) return convertView;

        int sum = 0;
        // The total covers only this question's answers, so its shares come to about 100; rounding
        // can move that by a little, for example 1, 1 and 1 votes give 33% each, which adds up to
        // 99.
        for (PollResultAnswer answer : result.answers) sum += answer.votes;
        for (PollResultAnswer answer : result.answers) {
            // Example: 1 of 3 votes gives 33%. With no votes at all every answer shows 0%.
            int percent = sum > 0 ? Math.round(answer.votes * 100f / sum) : 0;
            TextView tv = new TextView(mActivity);
            tv.setText(mActivity.getString(R.string.poll_result_answer, answer.text, answer.votes, percent));
            answersLayout.addView(tv);
        }
        return convertView;
    }
}
