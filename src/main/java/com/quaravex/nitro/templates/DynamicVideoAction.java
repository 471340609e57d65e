/*
 * Shows a download control for one video article, picking one child of its inner layout at a time
 * (download button, done icon, delete icon or progress views) from the article's state flags.
 * setContent stores the article map and draws it. While the view is attached, event-bus handlers
 * replace the map when an event carries the same id and redraw, or push download percentages into
 * the progress bar and save them through DataManager. Taps on the download and delete icons pass
 * this view and the map to Library.handleClick under fixed action names.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.Arrays;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicVideoAction extends FrameLayout implements DynamicView {
    public AppCompatImageView mDownloadImageView;
    public AppCompatImageView mDownloadDoneImageView;
    public AppCompatImageView mDeleteImageView;
    public ConstraintLayout mDownloadProgressLayout;
    public ProgressBar mDownloadProgress;
    public ProgressBar mDownloadPendingProgress;
    public TextView mDownloadPercentText;
    /**
     * Set by setContent and replaced by matching events; it stays null until setContent runs,
     * which is why every event handler checks it first.
     */
    private HashMap<String, Object> mArticleMap;
    /**
     * Read once in _init; when true, a downloaded article counts as done only if the current
     * user's uuid appears in its stored user list.
     */
    private boolean mSupportMultipleUsers = false;
    private OnClickListener mActionButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            actionButtonClicked(view);
        }
    };

    private OnClickListener mDeleteButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            deleteButtonClicked(view);
        }
    };

    public DynamicVideoAction(Context context) {
        super(context);
        _init(context);
    }

    public DynamicVideoAction(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init(context);
    }

    public DynamicVideoAction(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init(context);
    }

    public DynamicVideoAction(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init(context);
    }

    private void _init(Context context) {
        // The view registers for events while attached to a window, but each handler does nothing
        // until setContent has set mArticleMap.
        LayoutInflater.from(context).inflate(R.layout.video_action_view, this, true);
        mSupportMultipleUsers = Utils.getBooleanResourceByName("supportMultipleUsers", false);
        mDownloadImageView = findViewById(R.id.download_icon);
        mDownloadDoneImageView = findViewById(R.id.download_done_icon);
        mDeleteImageView = findViewById(R.id.delete_icon);
        mDownloadProgressLayout = findViewById(R.id.download_progress_layout);
        mDownloadProgress = findViewById(R.id.download_progress);
        mDownloadPendingProgress = findViewById(R.id.download_pending_progress);
        mDownloadPercentText = findViewById(R.id.download_percent_text);
        // Only the download and delete icons get tap listeners; the done icon and the progress
        // views do not react to taps.
        mDownloadImageView.setOnClickListener(mActionButtonOnClickListener);
        mDeleteImageView.setOnClickListener(mDeleteButtonOnClickListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Utils.registerForEventBus(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before the detach keeps the bus from calling into a view that is no longer
        // on screen.
        Utils.unRegisterForEventBus(this);
        super.onDetachedFromWindow();
    }

    // The stored article's "uuid" holds a comma-separated list of the users that downloaded it
    private boolean isVideoDownloadedForCurrentUser() {
        // Reads the stored copy from DataManager by id, not mArticleMap; e.g. a stored "a,b" with
        // current user "b" gives true, while "ab" would not match "b" because the list is split on
        // commas.
        String users = String.valueOf(DataManager.getInstance().getArticleById(String.valueOf(mArticleMap.get("id"))).get("uuid"));
        String[] usersArray = users.split(",");
        return Arrays.asList(usersArray).contains(NitroApplication.getInstance().getSettingsManager().userUuid.value());
    }



    private void actionButtonClicked(View view) {
        // Hands the action name, this view and the current map to the library, which decides what
        // the tap does.
        Library.handleClick(getContext(), "videoActionButton", this, mArticleMap);
    }

    private void deleteButtonClicked(View view) {
        Library.handleClick(getContext(), "showDeletePopup", this, mArticleMap);
    }

    /**
     * Returns true only when the showDeleteIcon resource (default true) is on, the call comes from
     * setContent (isViewRecycled true) and localProvider equals "downloads"; the delete icon is
     * then already shown, so callers return at once. Redraws from events pass false, so they never
     * show it.
     */
    private boolean shouldShowDeleteIcon(boolean isViewRecycled) {
        if (Utils.getBooleanResourceByName("showDeleteIcon", true) && isViewRecycled) {
            if (mArticleMap.containsKey("localProvider") && mArticleMap.get("localProvider").equals("downloads")) {
                showView(mDeleteImageView);
                return true;
            }
        }
        return false;
    }

    // Shows the given child of the inner layout and hides all its siblings
    private void showView(View view) {
        if (view == null) {
            return;
        }
        // Takes the first child of this FrameLayout to be the inflated root, which must be a
        // ConstraintLayout for the cast.
        ConstraintLayout internalLayout = (ConstraintLayout) getChildAt(0);
        if (internalLayout == null) {
            return;
        }
        int count = internalLayout.getChildCount();
        for (int y = 0; y < count; y++) {
            if (view.equals(internalLayout.getChildAt(y))) {
                view.setVisibility(VISIBLE);
            } else {
                internalLayout.getChildAt(y).setVisibility(GONE);
            }
        }
        // The view itself is turned visible again because updateView may have set it GONE for an
        // earlier article.
        setVisibility(VISIBLE);
    }

    private void updateView(boolean isViewRecycled) {
        // articleState must be present and hold an Integer, or the unboxing cast fails.
        int state = (int) mArticleMap.get("articleState");

        // With the checkArticlesDrmTTM resource on (default true), an article whose map has no
        // drmTTM key hides the whole control.
        if (Utils.getBooleanResourceByName("checkArticlesDrmTTM", true)) {
            if (!mArticleMap.containsKey("drmTTM")) {
                setVisibility(GONE);
                return;
            }
        }

        // The first matching branch wins: PURCHASED, then DOWNLOADED, then DOWNLOADING; a state
        // that matches none leaves the current display unchanged.
        if (ArticleState.checkCurrentState(state, ArticleState.PURCHASED)) {

            if (shouldShowDeleteIcon(isViewRecycled)) return;

            showView(mDownloadImageView);
        } else if (ArticleState.checkCurrentState(state, ArticleState.DOWNLOADED)) {
            if (shouldShowDeleteIcon(isViewRecycled)) return;
            // With multiple users, an article downloaded by someone else shows the download button
            // to this user.
            if (mSupportMultipleUsers && !isVideoDownloadedForCurrentUser()) {
                showView(mDownloadImageView);
                return;
            }
            showView(mDownloadDoneImageView);
        } else if (ArticleState.checkCurrentState(state, ArticleState.DOWNLOADING)) {
            // Resets the bar and text to 0 so a reused view does not show the previous article's
            // percentage before the real one is known.
            mDownloadProgress.setProgress(0);
            mDownloadPercentText.setText(String.format("%d %%", 0));
            showView(mDownloadProgressLayout);
            // PENDING and FAILED are tested only as sub-states of DOWNLOADING.
            if (ArticleState.checkCurrentState(state, ArticleState.PENDING)) {
                showView(mDownloadPendingProgress);
            } else if (ArticleState.checkCurrentState(state, ArticleState.FAILED)) {
                if (shouldShowDeleteIcon(isViewRecycled)) return;
                showView(mDownloadImageView);
            } else {
                // Restores the percentage saved by onDownloadProgressUpdated; a value below 0
                // leaves the 0 % reset in place.
                int percent = DataManager.getInstance().getArticleDownloadProgress(mArticleMap);
                if (percent > -1) {
                    mDownloadProgress.setProgress(percent);
                    mDownloadPercentText.setText(String.format("%d %%", percent));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleAddedToDownloads(NitroEvent event) {
        // Only "download_added" events are handled; their extra data must be a map, and it
        // replaces the whole article map.
        if (!"download_added".equals(event.getEventType())) return;
        HashMap<String, Object> data = (HashMap<String, Object>) event.getExtraData();
        // Ids are compared as strings, so a Long 5 and a String "5" match.
        if (mArticleMap != null && String.valueOf(mArticleMap.get("id")).equals(String.valueOf(data.get("id")))) {
            mArticleMap = data;
            updateView(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleStateUpdated(ArticleStateUpdateEvent event) {
        if (mArticleMap != null && event != null && String.valueOf(mArticleMap.get("id")).equals(String.valueOf(event.getArticleMap().get("id")))) {
            mArticleMap = event.getArticleMap();
            updateView(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressUpdated(FileDownloadingProgressEvent event) {
        // Unlike the other handlers, this one requires the map's id to be a String holding a
        // number, since it is cast and parsed as a long.
        if (mArticleMap != null && mArticleMap.containsKey("id") && event != null && Long.valueOf((String) mArticleMap.get("id")).equals(Long.valueOf(event.getArticleId()))) {
            mDownloadProgress.setProgress(event.getProgress());
            mDownloadPercentText.setText(String.format("%d%%", event.getProgress()));
            // Saving the percentage lets updateView show it again when this article is rebound.
            DataManager.getInstance().storeArticleDownloadProgress(mArticleMap, event.getProgress());
        }
    }

    @Override
    public void setContent(Object content) {
        // Content is either the article map itself or a wrapper holding it under "article"; any
        // other content is only logged, and the previous map stays in place.
        if (content instanceof HashMap) {
            HashMap incoming = (HashMap) content;
            if (incoming.containsKey("article")) {
                mArticleMap = (HashMap) incoming.get("article");
            } else {
                mArticleMap = incoming;
            }
            // True marks a fresh bind, the only case in which the delete icon can be chosen.
            updateView(true);
        } else {
            LoggerManager.debug(String.format("%s %s %s", getClass(), " content ", content == null ? "" : content.toString()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the download icon, bar and percent text follow the enabled flag.
        mDownloadImageView.setEnabled(enabled);
        mDownloadProgress.setEnabled(enabled);
        mDownloadPercentText.setEnabled(enabled);
    }
}
