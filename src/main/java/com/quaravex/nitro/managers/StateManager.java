package com.quaravex.nitro.managers;

import android.content.Context;

import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.event.ArticleStateUpdateEvent;
import com.quaravex.nitro.tools.LoggerManager;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * Every operation method derives a new state through ArticleState and passes it to
 * updateArticleState. That method writes the state, stores the article and posts an event on the
 * default EventBus.
 */
public class StateManager {

    private static EventBus mBus = EventBus.getDefault();

    // Article State handling //////////////////////////////////////////////////////////////////////////////////

    /**
     * Cancel an operation of the article and store the resulting state.
     */
    public void cancelOperation(HashMap<String, Object> article, int stateOP_W) {
        // Null or empty articles are ignored silently, as in every operation method here. No state
        // is stored and no event is posted.
        if (article==null||article.isEmpty())  {
            return;
        }
        // Cancel, pause, pending and remove-pending derive the new state from the operation alone.
        // Fail, finish and start also pass the article.
        int cancelOpState = ArticleState.cancelOperation(stateOP_W);
        // Logged before updateArticleState overwrites "articleState", so the value shown is the
        // previous state.
        LoggerManager.debug("cancel operation %s for article id %s old state was %s", stateOP_W, article.get("id"), article.get("articleState"));
        updateArticleState(article, cancelOpState);
    }

    /**
     * Fail an operation of the article and store the resulting state.
     */
    public void failOperation(HashMap<String, Object> article, int stateOP_W) {
        if (article==null||article.isEmpty())  {
            return;
        }
        int failOpState = ArticleState.failedOperation(article, stateOP_W);
        LoggerManager.debug("failed operation %s for article id %s old state was %s", stateOP_W, article.get("id"), article.get("articleState"));
        updateArticleState(article, failOpState);

    }

    /**
     * Finish an operation of the article and store the resulting state.
     */
    public void finishOperation(HashMap<String, Object> article, int stateOP_W) {
        if (article==null||article.isEmpty())  {
            return;
        }
        int finisOpState = ArticleState.finishOperation(article, stateOP_W);
        LoggerManager.debug("finish operation %s for article id %s old state was %s", stateOP_W, article.get("id"), article.get("articleState"));
        updateArticleState(article, finisOpState);
    }

    /**
     * returns the state of the article from the data store,
     * or the initial state if the article is not stored.
     */
    public int getArticleState(HashMap<String, Object> article) {
        // Unlike the operation methods, this has no null guard on the article. A missing id is
        // looked up as the text "null".
        HashMap<String, Object> storedArticle = DataManager.getInstance().getArticleById(String.valueOf(article.get("id")));
        if (storedArticle == null) {
            return getInitialArticleState(article);
        } else {
            String appidentifier = (String) storedArticle.get("appIdentifier");
            checkForUpdatableArticleState(storedArticle, NitroApplication.getInstance(), appidentifier);
            // The article is read from the store again after the check hook, so any state that
            // hook stores is what gets returned. The stored state is parsed from its string form,
            // and non-numeric text throws NumberFormatException.
            return Integer.valueOf(String.valueOf(DataManager.getInstance().getArticleById(String.valueOf(storedArticle.get("id"))).get("articleState")));
        }
    }

    /**
     * return the initial article state
     */
    public int getInitialArticleState(HashMap<String, Object> article) {
        // The article argument is ignored; every article not in the store starts as PURCHASABLE.
        int state = ArticleState.PURCHASABLE;
        return state;
    }

    /**
     * return the article state for a wallet article
     */
    public int getWalletArticleState(HashMap<String, Object> article) {
        // The article argument is ignored; every wallet article is reported as PURCHASED.
        int state = ArticleState.PURCHASED;
        return state;
    }

    /**
     * Pause an operation of the article and store the resulting state.
     */
    public void pauseOperation(HashMap<String, Object> article, int stateOP_W) {
        if (article==null||article.isEmpty())  {
            return;
        }
        int pauseOpState = ArticleState.pauseOperation(stateOP_W);
        LoggerManager.debug("pause operation %s for article id %s old state was %s", stateOP_W, article.get("id"), article.get("articleState"));
        updateArticleState(article, pauseOpState);

    }

    /**
     * Mark an operation of the article as pending and store the resulting state.
     */
    public void pendingOperation(HashMap<String, Object> article, int stateOP_W) {
        if (article==null||article.isEmpty())  {
            return;
        }
        int pendingOpState = ArticleState.pendingOperation(stateOP_W);
        LoggerManager.debug("pending operation %s for article id %s old state was %s", stateOP_W, article.get("id"), article.get("articleState"));
        updateArticleState(article, pendingOpState);

    }

    /**
     * remove a pending operation of the article and store the resulting state.
     */
    public void removePendingOperation(HashMap<String, Object> article, int stateOP_W) {
        if (article==null||article.isEmpty())  {
            return;
        }
        int removeOpState = ArticleState.removePendingOperation(stateOP_W);
        // Unlike the other operations, this logs the computed new state rather than the old one.
        LoggerManager.debug("remove pending operation %s for article id %s new state is %s", stateOP_W, article.get("id"), removeOpState);
        updateArticleState(article, removeOpState);

    }

    /**
     * Start an operation for the article and store the resulting state.
     */
    public void startOperation(HashMap<String, Object> article, int stateOP_W) {
        if (article==null||article.isEmpty())  {
            return;
        }
        int startOpState = ArticleState.startOperation(article, stateOP_W);
        LoggerManager.debug("start operation %s for article id %s old state was %s", stateOP_W, article.get("id"), article.get("articleState"));
        updateArticleState(article, startOpState);
    }

    public void actualizeArticleState(Context context) {
    }

    public void checkForUpdatableArticleState(HashMap<String, Object> article, Context context, String appident) {
    }

    /**
     * Store the new state of the article in the data manager and post an event that the state has changed.
     */
    public void updateArticleState(HashMap<String, Object> article, int articleState) {
        // The caller's map is changed in place, so the caller, the store and event subscribers all
        // see the new state on the same object.
        article.put("articleState",articleState);

        LoggerManager.debug("article id %s has State %s ", article.get("id"), article.get("articleState"));

        // Stored before the event is posted, so subscribers that read the store get the new state.
        DataManager.getInstance().storeArticle(article);
        ArticleStateUpdateEvent articlesStateEvent = new ArticleStateUpdateEvent(article);
        mBus.post(articlesStateEvent);

    }
}
