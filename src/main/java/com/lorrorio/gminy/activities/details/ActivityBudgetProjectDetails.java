/*
 * Shows one budget project from the local database and lets a signed-in user vote for it. The base
 * onResume calls initializeContent, which loads the project and its budget, binds the text, images
 * and contact rows, and then calls initializeVote to decide whether the vote button is shown and
 * whether it is enabled. vote hands a send action to ConnectionService. The result comes back
 * through mVoteReceiver, which is registered only between onResume and onPause and sets the button
 * again. When the project row is missing, the content receiver registered in onResume calls
 * initializeContent again once the download finishes.
 */
package com.lorrorio.gminy.activities.details;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;
import com.lorrorio.gminy.ContentFragment;
import com.lorrorio.gminy.R;
import com.lorrorio.gminy.data.models.Budget;
import com.lorrorio.gminy.data.models.BudgetProject;
import com.lorrorio.gminy.data.models.SocialContent;
import com.lorrorio.gminy.receivers.ConnectionBroadcastReceiver;
import com.lorrorio.gminy.services.ConnectionService;
import com.lorrorio.gminy.utils.HtmlTagsHandler;
import com.lorrorio.gminy.utils.SafeLinkMovementMethod;

import java.util.Calendar;

import xyz.santeri.wvp.WrappingFragmentStatePagerAdapter;
import xyz.santeri.wvp.WrappingViewPager;

/**
 * Detail screen of one participatory budget project, read from the local database by the id in
 * EXTRA_BUDGET_PROJECT_ID, with the vote for it.
 */
public class ActivityBudgetProjectDetails extends ActivitySocialDetails {

    /**
     * Intent extra key for the project id. getObjectId reads it with 0 as the default when the
     * extra is absent.
     */
    public static final String EXTRA_BUDGET_PROJECT_ID = "budget_project_id";

    /**
     * mProject stays null until initializeContent finds the row. mBudget may stay null when the
     * budget row is missing, and initializeVote then hides the vote count and treats voting as
     * closed.
     */
    private BudgetProject mProject;
    private Budget mBudget;
    private TextView tvName;
    private TextView tvAuthor;
    private TextView tvAbstr;
    private TextView tvDescr;
    private TextView tvVotes;
    private TextView tvComment;
    private Button btnVote;
    private ImageView ivFavourite;
    private LinearLayout layoutBar;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Handles the vote-send result. It is unregistered in onPause, so a result broadcast while the
     * screen is paused does not reach it.
     */
    private ConnectionBroadcastReceiver mVoteReceiver = new ConnectionBroadcastReceiver() {
        @Override
        protected void onBudgetProjectVoteSend(long actionId) {
            super.onBudgetProjectVoteSend(actionId);
            hideProgressWheel();
            showMessage(R.string.budget_vote_sent);
            // The service has stored the vote mark, so the button now shows it.
            initializeVote();
        }

        @Override
        protected boolean onOperationFailed(String action, long actionId, String resultCode, String error) {
            // Failures of other actions go straight to the base handler. Only the vote action
            // hides the progress wheel that vote() showed, and the base return value is passed on
            // unchanged.
            if (action.equals("com.lorrorio.gminy.send_budget_vote_result")) {
                hideProgressWheel();
                // A non-empty error text from the result is shown as is. A null or empty one falls
                // back to the generic sending-error string.
                if (error != null && error.length() > 0) {
                    showMessage(error);
                } else {
                    showMessage(R.string.error_sending_data);
                }
            }
            return super.onOperationFailed(action, actionId, resultCode, error);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_budget_project);
        // onCreate only finds the views and wires the button. The data is bound later by
        // initializeContent from the base onResume, so every view field must be set here first.
        coordinatorLayout = findViewById(R.id.coordinator_layout);
        initToolbar();

        // The favourite icon and comment counter are found inside the social bar so that
        // setHighContrast can recolour them together with the bar.
        layoutBar = findViewById(R.id.activity_details_social_bar);
        ivFavourite = layoutBar.findViewById(R.id.social_IMG_favourite);
        FrameLayout commentLayout = layoutBar.findViewById(R.id.social_FL_comments_count);
        tvComment = commentLayout.findViewById(R.id.social_TV_comments_count);

        tvName = findViewById(R.id.activity_details_budget_project_TV_name);
        tvAuthor = findViewById(R.id.activity_details_budget_project_TV_author);
        tvAbstr = findViewById(R.id.activity_details_budget_project_TV_abstr);
        tvDescr = findViewById(R.id.activity_details_budget_project_TV_descr);
        tvVotes = findViewById(R.id.activity_details_budget_project_TV_votes);
        btnVote = findViewById(R.id.activity_details_budget_project_BTN_vote);
        btnVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote();
            }
        });
    }

    @Override
    protected long getObjectId() {
        return getIntent().getLongExtra(EXTRA_BUDGET_PROJECT_ID, 0);
    }

    @Override
    protected void initializeContent() {
        // Runs on every resume and after each download or like change, so each view is set again,
        // including the ones hidden by an earlier run.
        mProject = mDb.getBudgetProjectWithId(getObjectId());

        // The first miss starts a download; a miss after that shows the error dialog.
        if (mProject == null) {
            if (contentRequestsCount <= 0) {
                downloadCategoryContent();
            } else {
                offlineMessageDialog(R.string.download_data_error);
            }
            return;
        }
        // The budget is looked up by the project's budgetId and may come back null. Both
        // initializeVote and vote depend on it.
        mBudget = mDb.getBudgetWithId(mProject.budgetId);

        // The pager is set up only when the project has images. Otherwise it is left as the layout
        // defines it.
        if (mProject.imgs != null && mProject.imgs.length > 0) {
            setupViewPager();
        }

        ImageView ivAuthorPhoto = findViewById(R.id.activity_details_budget_project_CIV_author_photo);
        if (!TextUtils.isEmpty(mProject.authorPhoto)) {
            ivAuthorPhoto.setVisibility(View.VISIBLE);
            Picasso.get().load(mProject.authorPhoto).into(ivAuthorPhoto);
        } else {
            ivAuthorPhoto.setVisibility(View.GONE);
        }

        // Author "A" and editorial "B" give "A, B", as on the news screen.
        StringBuilder sb = new StringBuilder();
        if (mProject.author != null) sb.append(mProject.author);
        if (!TextUtils.isEmpty(mProject.editorial)) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(mProject.editorial);
        }
        tvAuthor.setText(sb.toString());

        tvName.setText(mProject.name);
        // A null HTML field becomes empty text. SafeLinkMovementMethod makes links in the rendered
        // HTML tappable.
        tvAbstr.setText(mProject.abstr != null ? Html.fromHtml(mProject.abstr, null, new HtmlTagsHandler()) : "");
        tvAbstr.setMovementMethod(SafeLinkMovementMethod.getInstance());
        tvDescr.setText(mProject.descr != null ? Html.fromHtml(mProject.descr, null, new HtmlTagsHandler()) : "");
        tvDescr.setMovementMethod(SafeLinkMovementMethod.getInstance());
        initMailTextView(R.id.activity_details_budget_project_TV_email, mProject.email);
        initPhoneTextView(R.id.activity_details_budget_project_TV_phone, mProject.phone);
        // The whole contact block is hidden only when both values are empty. With one of them
        // present, initMailTextView or initPhoneTextView hides just the missing row.
        if (TextUtils.isEmpty(mProject.email) && TextUtils.isEmpty(mProject.phone)) {
            findViewById(R.id.activity_details_budget_project_LL_contact).setVisibility(View.GONE);
        }

        // initializeVote needs mBudget, which is set above. setHighContrast runs last so it
        // colours views whose visibility has already been decided.
        initializeVote();
        initializeSocialContent(mProject);
        setHighContrast();
    }

    /**
     * Votes are counted only once the budget shows its winners (status 2). Voting is open while
     * the budget is enabled, not in that state and not past lastsTillTs (seconds; 0 = no end). A
     * project already voted keeps a disabled "voted" button.
     */
    private void initializeVote() {
        // The voted mark is read from the database on each call, so after a successful send the
        // vote receiver's call shows the new state.
        boolean voted = mDb.isBudgetProjectVoted(mProject.id);
        if (mBudget != null && mBudget.status == 2) {
            tvVotes.setVisibility(View.VISIBLE);
            tvVotes.setText(getString(R.string.budget_project_votes, mProject.votes));
        } else {
            tvVotes.setVisibility(View.GONE);
        }
        // Voting is open only with a loaded, enabled budget that has not reached status 2 and
        // whose deadline has not passed. The 1000l literal makes the seconds-to-milliseconds
        // product a long. For example, lastsTillTs 1,700,000,000 becomes 1,700,000,000,000 ms, and
        // voting stays open while the current time in milliseconds is at or below that.
        boolean open = mBudget != null && mBudget.enabled && mBudget.status != 2
                && (mBudget.lastsTillTs == 0 || mBudget.lastsTillTs * 1000l >= Calendar.getInstance().getTimeInMillis());
        // Cases: open and not voted gives an enabled "vote" button; not open and not voted hides
        // the button; voted shows it disabled whatever the budget state.
        btnVote.setVisibility(open || voted ? View.VISIBLE : View.GONE);
        btnVote.setEnabled(!voted);
        btnVote.setText(voted ? R.string.budget_project_voted : R.string.budget_vote);
    }

    /**
     * Sends this user's vote for the project to the service. It is reached only from the button,
     * which is enabled only while voting is open, so mBudget is loaded here.
     */
    private void vote() {
        // The sign-in check comes first, so an anonymous user gets neither a progress wheel nor a
        // database count.
        if (!isSignedIn()) {
            showSignInMessage();
            return;
        }
        // maxVotes limits the projects one user may vote for in a budget; 0 means no limit.
        if (mBudget.maxVotes > 0 && countVotedProjects() >= mBudget.maxVotes) {
            showMessage(getString(R.string.budget_max_votes_reached, mBudget.maxVotes));
            return;
        }
        // The wheel stays up until mVoteReceiver gets either the success or the failure broadcast
        // for this action.
        showProgressWheel();
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ConnectionService.class);
        intent.setAction("com.lorrorio.gminy.send_budget_vote_action");
        intent.putExtra("project_id", mProject.id);
        intent.putExtra("budget_id", mProject.budgetId);
        // The project id and budget id travel as intent extras with the send action, and the work
        // runs in ConnectionService rather than on this screen.
        ConnectionService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * Counts the rows of this budget whose voted column is 1, so the limit covers votes across all
     * of the budget's projects. The cursor is closed after the loop.
     */
    private int countVotedProjects() {
        int count = 0;
        Cursor c = mDb.getBudgetProjects(mBudget.id);
        int votedIndex = c.getColumnIndex("voted");
        while (c.moveToNext()) {
            if (c.getInt(votedIndex) == 1) count++;
        }
        c.close();
        return count;
    }

    /**
     * The adapter reads mProject.imgs when each page is asked for. getCount returns 0 when the
     * project or its image array is null.
     */
    private void setupViewPager() {
        WrappingViewPager viewPager = findViewById(R.id.viewpager1);
        viewPager.setAdapter(new WrappingFragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ContentFragment.newInstance(mProject.imgs[position].url);
            }

            @Override
            public int getCount() {
                return mProject != null && mProject.imgs != null ? mProject.imgs.length : 0;
            }
        });
        viewPager.setVisibility(View.VISIBLE);
        WormDotsIndicator wormDotsIndicator = findViewById(R.id.worm_dots_indicator);
        wormDotsIndicator.setViewPager(viewPager);
        // The dots are shown only for two or more images.
        wormDotsIndicator.setVisibility(mProject.imgs.length > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Both branches set the background, text and social-bar colours, so switching contrast in
     * either direction recolours every view listed here.
     */
    private void setHighContrast() {
        int text = getResources().getColor(contrastStatus ? R.color.colorContrastYellow : R.color.colorText);
        coordinatorLayout.setBackgroundColor(getResources().getColor(contrastStatus ? R.color.colorContrast : R.color.colorLightGrayBackground));
        tvName.setTextColor(text);
        tvAuthor.setTextColor(text);
        tvAbstr.setTextColor(text);
        tvDescr.setTextColor(text);
        tvVotes.setTextColor(text);
        if (contrastStatus) {
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorContrast));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setTextColor(getResources().getColor(R.color.colorContrastYellow));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_hc, 0, 0, 0);
        } else {
            layoutBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            ivFavourite.setColorFilter(getResources().getColor(R.color.colorWhite));
            tvComment.setTextColor(getResources().getColor(R.color.colorWhite));
            tvComment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mes_white, 0, 0, 0);
        }
        setContrastBackButtonToolbar();
    }

    @Override
    protected SocialContent getGminyShareContent() {
        // Returns the project for the share action. It is null before the project is loaded, and
        // share then does nothing.
        return mProject;
    }

    @Override
    protected String getObjectType() {
        // Type key used with the project id for favourites, likes and comments.
        return "BUDGETPROJECT";
    }

    @Override
    public void onResume() {
        // The content receiver is registered before super.onResume because super.onResume calls
        // initializeContent, which may start a download whose result this receiver must catch.
        registerContentReceiver();
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 on, a receiver registered at runtime needs an export flag. Not
            // exported means broadcasts from other apps are not delivered to it.
            registerReceiver(mVoteReceiver, mVoteReceiver.getSendBudgetVoteIntentFilter(), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mVoteReceiver, mVoteReceiver.getSendBudgetVoteIntentFilter());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The content receiver is unregistered here as well, which clears its flag so the base
        // onDestroy call has nothing left to do.
        unregisterReceiver(mVoteReceiver);
        unregisterContentReceiver();
    }
}
