/*
 * Encodes an article's lifecycle as an int of bit flags and offers static helpers to set, clear
 * and test those flags, plus checks that read keys from the article's HashMap. The lifecycle steps
 * PURCHASABLE through DOWNLOADED are successive powers of two, so finishOperation and
 * cancelOperation move a state one step forward or back by doubling or halving it. Start, finish
 * and failed operations also publish an analytics event built by the application's publications
 * provider.
 */
package com.quaravex.nitro;

import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Utils;

import app.analytics2.EventWrapper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class ArticleState {
    /**
     * Each constant from PAUSED to DOWNLOADED is one bit, so a state can carry PAUSED, FAILED or
     * PENDING beside a lifecycle step, e.g. 64 | 1 = 65 is DOWNLOADING and PAUSED.
     */
    public static final int NOT_AVAILABLE = 0;
    public static final int PAUSED = 1;
    public static final int FAILED = 2;
    public static final int PENDING = 4;
    public static final int PURCHASABLE = 8;
    public static final int PURCHASING = 16;
    public static final int PURCHASED = 32;
    public static final int DOWNLOADING = 64;
    public static final int DOWNLOADED = 128;
    /**
     * INSTALLABLE is an alias of DOWNLOADED, not a separate bit, so a test for one also matches
     * the other.
     */
    public static final int INSTALLABLE = DOWNLOADED;

    public static int LAST_VALUE = DOWNLOADED;

    public static int setStateFlag(int state, int operation) {
        return state | operation;
    }

    public static int removeStateFlag(int state, int operation) {
        return state & ~operation;
    }

    public static boolean checkCurrentState(int state, int operation) {
        // Every bit of operation must be set in state: state 65 with operation 64 gives 64 == 64,
        // true; operation 0 is true for any state.
        return (state & operation) == operation;
    }

    public static boolean isFlaggedAvailable(HashMap<String, Object> article) {
        // A missing isAvailable key counts as available.
        return !article.containsKey("isAvailable") || (boolean) article.get("isAvailable");
    }

    public static boolean isDeliverable() {
        return true;
    }

    public static boolean isBeingDownloaded(HashMap<String, Object> article) {
        return checkCurrentState(Library.getStateManager().getArticleState(article), ArticleState.DOWNLOADING);
    }

    public static boolean isBeingDownloaded(String articleId) {
        return ArticleState.isBeingDownloaded(DataManager.getInstance().getArticleById(articleId));
    }

    public static int pauseOperation(int currentState) {
        return setStateFlag(currentState, ArticleState.PAUSED);
    }

    /**
     * The event is built from the state before FAILED is OR-ed in.
     */
    public static int failedOperation(HashMap<String, Object> article, int currentState) {
        AnalyticsExtensionsKt.publish(getArticleStateEvent(article, currentState));

        return setStateFlag(currentState, ArticleState.FAILED);
    }

    public static boolean isPaused(int currentState) {
        return checkCurrentState(currentState, ArticleState.PAUSED);
    }

    public static boolean isFailed(int currentState) {
        return checkCurrentState(currentState, ArticleState.FAILED);
    }

    /**
     * Success only means neither PAUSED nor FAILED is set; it says nothing about which lifecycle
     * step was reached.
     */
    public static boolean isSuccess(int currentState) {
        return !isFailed(currentState) && !isPaused(currentState);
    }

    public static int cancelOperation(int currentState) {
        // Integer halving moves a lone lifecycle bit one step back, e.g. DOWNLOADING 64 / 2 = 32,
        // PURCHASED.
        return currentState / 2;
    }

    public static boolean isDownloaded(int state) {
        return checkCurrentState(state, ArticleState.DOWNLOADED) && isSuccess(state);
    }

    public static int finishOperation(HashMap<String, Object> article, int currentState) {
        AnalyticsExtensionsKt.publish(getArticleStateEvent(article, currentState));

        // Doubling moves a lone lifecycle bit one step forward, e.g. PURCHASING 16 * 2 = 32
        // PURCHASED, or 64 * 2 = 128 DOWNLOADED; the event carries the state before the step.
        return currentState * 2;
    }

    public static int startOperation(HashMap<String, Object> article, int currentState) {
        AnalyticsExtensionsKt.publish(getArticleStateEvent(article, currentState));

        // Only the event is published; the state comes back unchanged.
        return currentState;
    }

    public static int pendingOperation(int currentState) {
        return setStateFlag(currentState, ArticleState.PENDING);
    }

    public static int removePendingOperation(int currentState) {
        return removeStateFlag(currentState, ArticleState.PENDING);
    }

    private static EventWrapper getArticleStateEvent(HashMap<String, Object> article, int newState) {
        // With no publications provider this yields null, which callers still pass to publish.
        if(NitroApplication.getInstance().getPublicationsProvider() == null) {
            return null;
        }

        return NitroApplication.getInstance().getPublicationsProvider().getArticleStateEvent(article, newState);
    }

    public static boolean isReleased(final HashMap<String, Object> article) {
        if(article.containsKey("releaseDate")) {
            final Date releaseDate;
            // A missing or unparseable date leaves the article unreleased; a parsed date must be
            // strictly earlier than now.
            releaseDate = Utils.formatDate((String) article.get("releaseDate"));
            if (releaseDate != null && releaseDate.getTime() < System.currentTimeMillis()) {
               return true;
            }
        }
        return false;
    }

    public static boolean isAvailable(final HashMap<String, Object> article) {
        return NitroApplication.getInstance().getFlavorDelegate().isArticleAvailable(article);
    }

    public static boolean hasSuspendedSubscription() {
        if (NitroApplication.getInstance().getSettingsManager().subscriptions.value() == null) {
            return false;
        }

        boolean isSuspended = false;

        for (Map.Entry<String, HashMap<String,Object>> entry : NitroApplication.getInstance().getSettingsManager().subscriptions.value().entrySet()) {
            final HashMap<String, Object> subscription = entry.getValue();
            // A subscription with a status value is compared against the localized inactive text;
            // otherwise its state value is compared against the literal INACTIVE.
            final String state = subscription.get("status") != null ? "status" : "state";
            final String inactiveText = subscription.get("status") != null ? LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive) : "INACTIVE";
            // An active value of false marks suspension whatever the status says; true is the
            // fallback passed for a missing value.
            if (!Utils.getBooleanValue(subscription.get("active"), true)) {
                isSuspended = true;
            }

            // Status text is compared only while an activity is current and the value is non-null.
            if (subscription.get(state) == null || NitroApplication.getCurrentActivity() == null) {
                continue;
            }

            // OR-assignment keeps any suspension already found earlier in the loop.
            isSuspended |= inactiveText.equals(subscription.get(state));
        }

        return isSuspended;
    }

    public static boolean hasPrice(final HashMap<String, Object> article) {
        // Only the key's presence is tested, whatever its value.
        return article.containsKey("prices");
    }

    public static boolean isPurchase(int state) {
        return checkCurrentState(state, ArticleState.PURCHASABLE) && isSuccess(state);
    }

    public static boolean isAvailableForDevice(final HashMap<String, Object> article) {
        return !article.containsKey("isAvailableForDevice") || (Boolean) article.get("isAvailableForDevice");
    }
}
