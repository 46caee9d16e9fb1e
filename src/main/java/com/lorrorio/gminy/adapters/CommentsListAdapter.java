/*
 * Renders comment rows and wires their tap targets back to the owning comments activity. The
 * logged-in user id is read once from default shared preferences at construction, and a value of 0
 * or less counts as signed out. bindView compares it with each row's author id: the author gets a
 * remove action, other signed-in users can like or dislike, and any signed-in user can report.
 * Colours are chosen in newView from a static contrast flag, so the flag from the most recently
 * constructed adapter decides the colours of every newly created row, in any instance.
 */
package com.lorrorio.gminy.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;
import com.lorrorio.gminy.activities.common.ActivityAbstractCommentsList;

public class CommentsListAdapter extends ResourceCursorAdapter {
    private ActivityAbstractCommentsList mActivity;
    private int mLayout, mColumnIndexId, mColumnIndexText, mColumnIndexAuthor, mColumnIndexLikes, mColumnIndexDislikes, mColumnIndexUserId, mColumnIndexCreatedAtStr;
    /**
     * Static, so each constructor overwrites it for all instances.
     */
    private static boolean contrastStatus;
    private long loggedUserId;

    public CommentsListAdapter(ActivityAbstractCommentsList activity, int layout, Cursor c, boolean autoRequery, boolean currentContrastStatus) {
        super(activity, layout, c, autoRequery);
        mActivity = activity;
        mLayout = layout;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        // Missing "user_id" gives 0, which bindView and every click handler treat as signed out.
        loggedUserId = sp.getLong("user_id", 0);

        // Indexes come from the constructor's cursor, so later cursors need the same columns; a
        // missing column gives -1.
        mColumnIndexId = c.getColumnIndex("_id");
        mColumnIndexText = c.getColumnIndex("text");
        mColumnIndexAuthor = c.getColumnIndex("author");
        mColumnIndexLikes = c.getColumnIndex("likes");
        mColumnIndexDislikes = c.getColumnIndex("dislikes");
        mColumnIndexUserId = c.getColumnIndex("user_id");
        mColumnIndexCreatedAtStr = c.getColumnIndex("created_at_string");
        contrastStatus = currentContrastStatus;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(mLayout, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.tvText = (TextView) view.findViewById(R.id.list_item_comment_TV_text);
        holder.tvAuthor = (TextView) view.findViewById(R.id.list_item_comment_TV_author);
        holder.tvLikes = (TextView) view.findViewById(R.id.list_item_comment_TV_likes);
        holder.tvDislikes = (TextView) view.findViewById(R.id.list_item_comment_TV_dislikes);
        holder.tvRemove = (TextView) view.findViewById(R.id.list_item_comment_TV_remove);
        holder.tvCreatedAt = (TextView) view.findViewById(R.id.list_item_comment_TV_created_at);
        holder.ibReport = (ImageButton) view.findViewById(R.id.list_item_comment_report);
        holder.relativeLayoutComment=(RelativeLayout) view.findViewById(R.id.relativeLayoutComment);

        // Colours are applied only when a row is created, never in bindView, so existing rows keep
        // the scheme from their creation.
        if (contrastStatus) {
            holder.tvText.setTextColor(Color.rgb(255, 254, 84));
            holder.tvAuthor.setTextColor(Color.rgb(255, 254, 84));
            holder.tvLikes.setTextColor(Color.rgb(255, 254, 84));
            holder.tvDislikes.setTextColor(Color.rgb(255, 254, 84));
            holder.tvLikes.setTextColor(Color.rgb(255, 254, 84));
            holder.tvCreatedAt.setTextColor(Color.rgb(255, 254, 84));
            holder.tvRemove.setTextColor(Color.rgb(255, 254, 84));
            holder.ibReport.setColorFilter(Color.rgb(255, 254, 84));
            holder.relativeLayoutComment.setBackgroundColor(Color.BLACK);
        } else {
            holder.tvText.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tvAuthor.setTextColor(Color.parseColor("#4a4a4a"));
            holder.tvLikes.setTextColor(Color.parseColor("#005534"));
            holder.tvDislikes.setTextColor(Color.parseColor("#005534"));
            holder.tvRemove.setTextColor(Color.parseColor("#005534"));
            holder.tvCreatedAt.setTextColor(Color.parseColor("#4a4a4a"));
            holder.ibReport.setColorFilter(Color.parseColor("#005534"));
            holder.relativeLayoutComment.setBackground(mActivity.getResources().getDrawable(R.drawable.comment_background));
        }

        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // Final so the listeners made below capture this row's ids; new listeners replace the old
        // ones on each bind, so a recycled row never acts on a previous comment.
        final long comment_id = cursor.getLong(mColumnIndexId);
        final long user_id = cursor.getLong(mColumnIndexUserId);

        boolean is_own = false;

        // Example: logged id 7 and row user 7 makes the row own; logged id 0 never does, even when
        // the row's user_id is also 0.
        if (loggedUserId > 0 && loggedUserId == user_id) {
            is_own = true;
        }

        String created_at_string = cursor.getString(mColumnIndexCreatedAtStr);

        holder.tvCreatedAt.setText(created_at_string);

        String name = cursor.getString(mColumnIndexText);

        if (name != null) {
            holder.tvText.setText(name);
        } else {
            holder.tvText.setText("");
        }

        name = cursor.getString(mColumnIndexAuthor);

        if (name != null) {
            holder.tvAuthor.setText(name);
        } else {
            holder.tvAuthor.setText("");
        }

        // likes_count is reused below to hold the dislikes count.
        int likes_count = cursor.getInt(mColumnIndexLikes);

        holder.tvLikes.setText(String.valueOf(likes_count));
        holder.tvLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when signed out or on one's own comment; otherwise the
                // activity gets true from the likes view and false from the dislikes view.
                if (loggedUserId <= 0 || loggedUserId == user_id) {
                    return;
                }

                mActivity.likeDislikeComment(comment_id, true);
            }
        });

        likes_count = cursor.getInt(mColumnIndexDislikes);

        holder.tvDislikes.setText(String.valueOf(likes_count));
        holder.tvDislikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedUserId <= 0 || loggedUserId == user_id) {
                    return;
                }

                mActivity.likeDislikeComment(comment_id, false);
            }
        });

        // Reporting checks only that someone is signed in, not who wrote the comment.
        holder.ibReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loggedUserId <= 0) {
                    return;
                }

                mActivity.reportComment(comment_id);
            }
        });

        // The remove listener is set only for own comments; on other rows any earlier listener
        // stays attached but the view is GONE, so it gets no taps.
        if (is_own) {
            holder.tvRemove.setVisibility(View.VISIBLE);
            holder.tvRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity receives the comment id with the confirmation message resource
                    // and handles the removal itself.
                    mActivity.removeComment(comment_id, R.string.are_you_sure_to_delete_comment);
                }
            });
        } else {
            holder.tvRemove.setVisibility(View.GONE);
        }
    }

    private class ViewHolder {
        TextView tvText;
        TextView tvAuthor;
        TextView tvLikes;
        TextView tvDislikes;
        TextView tvRemove;
        TextView tvCreatedAt;
        ImageButton ibReport;
        RelativeLayout relativeLayoutComment;
    }
}
