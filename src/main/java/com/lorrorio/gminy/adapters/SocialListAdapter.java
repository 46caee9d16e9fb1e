/*
 * Serves as the base for cursor list adapters whose rows carry like, dislike and comment counts
 * plus a favourite icon. A subclass adds the three count columns to its own index object with
 * createSocialIndexes, finds the social views with createSocialView while building a row, and
 * calls bindSocialView on every bind. Taps on those views go through small listener objects to the
 * SocialListInteraction given by the host screen, each keyed by the row id and a content type
 * string. The constructor stores the activity, callback, layout and corner radius per instance;
 * the contrast flag is static and shared by all instances.
 */
package com.lorrorio.gminy.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.lorrorio.gminy.R;

public abstract class SocialListAdapter extends ResourceCursorAdapter {

    Activity mActivity;
    SocialListInteraction mListInteraction;
    int mLayout;
    /**
     * Pixel size of the dp12 dimension, used by subclasses as the corner radius for rounded
     * thumbnails.
     */
    int mCornerRadiusPx;
    /**
     * Static and set by every constructor, so the last adapter created decides the social colours
     * for all lists.
     */
    private static boolean contrastStatus;

    /**
     * Fills only the three social columns; the caller creates the index object and fills its own
     * columns.
     */
    protected static void createSocialIndexes(Cursor cursor, SocialIndexes indexes){

        indexes.mColumnIndexLikes = cursor.getColumnIndex("likes");
        indexes.mColumnIndexDislikes = cursor.getColumnIndex("dislikes");
        indexes.mColumnIndexComments = cursor.getColumnIndex("comments");

    }

    SocialListAdapter(Activity activity, int layout, Cursor cursor, boolean autoRequery, SocialListInteraction listInteraction, boolean contrast) {
        super(activity, layout, cursor, autoRequery);
        mActivity = activity;
        mListInteraction = listInteraction;
        mLayout = layout;
        mCornerRadiusPx = activity.getResources().getDimensionPixelSize(R.dimen.dp12);
        contrastStatus = contrast;
    }

    /**
     * Callbacks for the hosting screen; content_type is the string a subclass passes, such as
     * "REPORT" or "TEXT", and id is the row's _id.
     */
    public interface SocialListInteraction {

        boolean isInFavourites(long id, String content_type);
        void addToFavourites(long id, String content_type);

        void likeDislikeContent(long id, String content_type, boolean roleLike);

        void openComments(long id, String content_type);
    }

    /**
     * Base for a subclass's column index holder, so the subclass's indexes can be passed directly
     * to bindSocialView.
     */
    public static class SocialIndexes {
        int mColumnIndexLikes;
        int mColumnIndexDislikes;
        int mColumnIndexComments;
    }

    /**
     * Base for subclass view holders, so one tag object holds both the row's own views and the
     * social views.
     */
    static class SocialViewHolder {
        ImageView imgFavourites;
        TextView tvLikesCount;
        TextView tvDislikesCount;
        TextView tvCommentsCount;
    }

    /**
     * Must run before the holder is bound, because bindSocialView reads these fields; the white or
     * yellow text set here is replaced by bindSocialView's colours on every bind.
     */
    static void createSocialView(SocialViewHolder holder, View view) {
        holder.imgFavourites = view.findViewById(R.id.social_IMG_favourite);
        holder.tvLikesCount = view.findViewById(R.id.social_TV_likes_count);
        holder.tvDislikesCount = view.findViewById(R.id.social_TV_dislikes_count);
        holder.tvCommentsCount = view.findViewById(R.id.social_TV_comments_count);
        if (contrastStatus) {
            holder.tvLikesCount.setTextColor(Color.rgb(255, 254, 84));
            holder.tvDislikesCount.setTextColor(Color.rgb(255, 254, 84));
            holder.tvCommentsCount.setTextColor(Color.rgb(255, 254, 84));
        }
        else {
            holder.tvLikesCount.setTextColor(Color.WHITE);
            holder.tvDislikesCount.setTextColor(Color.WHITE);
            holder.tvCommentsCount.setTextColor(Color.WHITE);
        }
    }

    /**
     * Works out each item's state on every bind instead of caching it, because the same view is
     * reused for different rows.
     */
    static void bindSocialView(SocialViewHolder holder, Cursor cursor, final String content_type, long content_id, final SocialListInteraction listInteraction, SocialIndexes indexes) {
        // listeners Favourite
        if (listInteraction.isInFavourites(content_id, content_type)) {
            holder.imgFavourites.setImageResource(R.drawable.love_full);
        }
        else {
            holder.imgFavourites.setImageResource(R.drawable.love);
        }
        // A new listener is made on each bind so that it captures the id of the row now shown, not
        // the row the view last held.
        holder.imgFavourites.setOnClickListener(new FavouritesClickListener(content_id, content_type, listInteraction));

        // listeners Like_Dislike / Comments:
        final int likes = cursor.getInt(indexes.mColumnIndexLikes);
        holder.tvLikesCount.setText(String.valueOf(likes));
        holder.tvLikesCount.setOnClickListener(new LikeClickListener(content_id, content_type, listInteraction));

        final int dislikes = cursor.getInt(indexes.mColumnIndexDislikes);
        holder.tvDislikesCount.setText(String.valueOf(dislikes));
        holder.tvDislikesCount.setOnClickListener(new DislikeClickListener(content_id, content_type, listInteraction));

        int comments = cursor.getInt(indexes.mColumnIndexComments);
        holder.tvCommentsCount.setText(String.valueOf(comments));
        holder.tvCommentsCount.setOnClickListener(new CommentClickListener(content_id, content_type, listInteraction));
        // These colours override those set in createSocialView; outside contrast mode the counts,
        // the heart and the comment icon all turn green.
        if (contrastStatus) {
            holder.tvCommentsCount.setTextColor(Color.rgb(255, 254, 84));
            holder.tvDislikesCount.setTextColor(Color.rgb(255, 254, 84));
            holder.tvLikesCount.setTextColor(Color.rgb(255, 254, 84));
            holder.imgFavourites.setColorFilter(Color.rgb(255, 254, 84));
            // Index 0 of getCompoundDrawables is the left drawable (the order is left, top, right,
            // bottom), so the comment count view's layout has to provide one.
            holder.tvCommentsCount.getCompoundDrawables()[0].setTint(Color.rgb(255, 254, 84));
        }
        else {
            holder.tvCommentsCount.setTextColor(Color.parseColor("#005534"));
            holder.tvDislikesCount.setTextColor(Color.parseColor("#005534"));
            holder.tvLikesCount.setTextColor(Color.parseColor("#005534"));
            holder.imgFavourites.setColorFilter(Color.parseColor("#005534"));
            holder.tvCommentsCount.getCompoundDrawables()[0].setTint(Color.parseColor("#005534"));
        }
    }


    /**
     * Calls addToFavourites on every tap, whatever icon is showing; any toggling is left to the
     * interaction.
     */
    private static class FavouritesClickListener implements  View.OnClickListener {

        private final long id;
        private final String type;
        private final SocialListInteraction listInteraction;

        private FavouritesClickListener(long id, String type, SocialListInteraction listInteraction) {
            this.id = id;
            this.type = type;
            this.listInteraction = listInteraction;
        }

        @Override
        public void onClick(View v) {
            listInteraction.addToFavourites(id, type);
        }
    }

    /**
     * Sends a like, with roleLike true, for the captured row.
     */
    private static class LikeClickListener implements  View.OnClickListener {
        private final long id;
        private final String type;
        private final SocialListInteraction listInteraction;

        private LikeClickListener(long id, String type, SocialListInteraction listInteraction) {
            this.id = id;
            this.type = type;
            this.listInteraction = listInteraction;
        }

        @Override
        public void onClick(View v) {
            listInteraction.likeDislikeContent(id, type, true);
        }
    }

    /**
     * Uses the same callback as likes but passes roleLike false to mark a dislike.
     */
    private static class DislikeClickListener implements  View.OnClickListener {
        private final long id;
        private final String type;
        private final SocialListInteraction listInteraction;

        private DislikeClickListener(long id, String type, SocialListInteraction listInteraction) {
            this.id = id;
            this.type = type;
            this.listInteraction = listInteraction;
        }

        @Override
        public void onClick(View v) {
            listInteraction.likeDislikeContent(id, type, false);
        }
    }

    /**
     * Asks the host to open the comments for the captured id and type.
     */
    private static class CommentClickListener implements  View.OnClickListener {
        private final long id;
        private final String type;
        private final SocialListInteraction listInteraction;

        private CommentClickListener(long id, String type, SocialListInteraction listInteraction) {
            this.id = id;
            this.type = type;
            this.listInteraction = listInteraction;
        }

        @Override
        public void onClick(View v) {
            listInteraction.openComments(id, type);
        }
    }

}
