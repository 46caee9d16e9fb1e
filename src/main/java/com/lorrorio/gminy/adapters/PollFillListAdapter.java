package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.PollQuestion;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One row per poll question with its answers as radio buttons. The chosen answers are kept here,
 * so they survive row recycling, and buildAnswers turns them into the JSON that is sent.
 */
public class PollFillListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private final PollQuestion[] mQuestions;
    /**
     * Index of the chosen answer of every question, -1 while unanswered.
     */
    private final int[] mChosen;

    public PollFillListAdapter(Activity activity, PollQuestion[] questions) {
        mActivity = activity;
        mQuestions = questions != null ? questions : new PollQuestion[0];
        mChosen = new int[mQuestions.length];
        Arrays.fill(mChosen, -1);
    }

    @Override
    public int getCount() {
        return mQuestions.length;
    }

    @Override
    public PollQuestion getItem(int position) {
        return mQuestions[position];
    }

    @Override
    public long getItemId(int position) {
        return mQuestions[position].id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.list_item_poll_question, parent, false);
        }
        PollQuestion question = mQuestions[position];
        ((TextView) convertView.findViewById(R.id.list_item_poll_question_TV_text)).setText(question.text);

        RadioGroup group = convertView.findViewById(R.id.list_item_poll_question_RG_answers);
        // The listener is removed first, so rebuilding the buttons of a recycled row does not
        // change the answer of the question it showed before.
        group.setOnCheckedChangeListener(null);
        group.removeAllViews();
        if (question.answers != null) {
            for (int i = 0; i < question.answers.length; i++) {
                RadioButton button = new RadioButton(mActivity);
                // Button ids start at 1 because the group reports -1 for no choice.
                button.setId(i + 1);
                button.setText(question.answers[i]);
                group.addView(button);
            }
        }
        if (mChosen[position] >= 0) group.check(mChosen[position] + 1);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mChosen[position] = checkedId - 1;
            }
        });
        return convertView;
    }

    /**
     * Returns "" while any question is unanswered, else a JSON array with one
     * {"id": question id, "answer": chosen answer text} per question, in question order.
     */
    public String buildAnswers() {
        ArrayList<Answer> answers = new ArrayList<>();
        for (int i = 0; i < mQuestions.length; i++) {
            if (mChosen[i] < 0) return "";
            answers.add(new Answer(mQuestions[i].id, mQuestions[i].answers[mChosen[i]]));
        }
        return new Gson().toJson(answers);
    }

    private static class Answer {
        long id;
        String answer;

        Answer(long id, String answer) {
            this.id = id;
            this.answer = answer;
        }
    }
}
