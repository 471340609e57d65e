/*
 * Keeps each article's stored state in line with the device. A single shared instance walks the
 * articles held by DataManager, checks through PackageManager whether each game's package is
 * installed, and moves states between purchased, not downloaded, downloaded, purchasable and
 * update available. It also picks the starting state of new and wallet articles and maps finished
 * or cancelled operations to a new state. State changes go through updateArticleState from
 * StateManager. checkForUpdatableArticleState runs after the other rules so that an update flag
 * can be set on top of them.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.StateManager;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;
import java.util.List;

import gametype.GameTypeUtils;

import packages.PackageInstallChecker;

import player.ArticleStateCodes;

public class GameStateManager extends StateManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static GameStateManager ourInstance = new GameStateManager();

    public static GameStateManager getInstance() {
        return ourInstance;
    }
    
    @Override
    public void actualizeArticleState(Context context){
        // Unchecked cast: each article is a map whose "articleState" must hold a Long for the
        // (long) cast below to work.
        List<HashMap<String, Object>> articles = (List) DataManager.getInstance().getArticles();

        for(HashMap<String, Object> article: articles) {
            String packageName = (String) article.get("appIdentifier");
            // This local keeps the state read here. Later updateArticleState calls in the same
            // pass don't change it, so every test below uses the state the article had at the
            // start.
            long articleState = (long) article.get("articleState");

            boolean packageInitiallyInstalled;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                packageInitiallyInstalled = true;

            } catch (PackageManager.NameNotFoundException e) {
                packageInitiallyInstalled = false;
            }
            // An active, non-excluded article whose package is absent is moved back to PURCHASED.
            if (!packageInitiallyInstalled && !GameTypeUtils.isExcludedGameType(article) && ArticleStateCodes.isActiveState((int) articleState)) {  // package not initially installed state
                updateArticleState(article, ArticleState.PURCHASED);

            } else {
                boolean packageNowInstalled;
                try {
                    // The package is queried again, and the result can differ from the first one
                    // only if the install status changed in between.
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                    packageNowInstalled = true;

                } catch (PackageManager.NameNotFoundException e) {
                    packageNowInstalled = false;
                }
                boolean stateReset = false;
                // An installed package with a non-active state is reset to NOT_DOWNLOADED when the
                // article has no item data or its item is not updatable.
                if (packageNowInstalled && !ArticleStateCodes.isActiveState((int) articleState)) {  // package is installed now state
                    boolean resetToNotDownloaded;
                    articleState = (long) article.get("articleState");
                    HashMap<String, Object> item = (HashMap<String, Object>) article.get("item");
                    if(Utils.isNullOrEmpty(item))
                        resetToNotDownloaded = true;
                    else
                        resetToNotDownloaded = !ArticleStateCodes.isUpdatable(item, (int) articleState, context, packageName);

                    if(resetToNotDownloaded) {
                        updateArticleState(article, ArticleStateCodes.NOT_DOWNLOADED);
                        checkForUpdatableArticleState(article, context, packageName);
                        stateReset = true;
                    }
                }

                // an installed article with an available update still goes through the checks below
                if (!stateReset) {
                    // An article still marked PENDING becomes PURCHASABLE again.
                    if(ArticleState.checkCurrentState((int) articleState, ArticleState.PENDING)) {

                        updateArticleState(article, ArticleState.PURCHASABLE);

                    } else {

                        boolean packageNotPurchasedAndNotInstalled;
                        try {
                            // This flag is true when getPackageInfo finds the package, so the
                            // negated test below matches an absent package.
                            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                            packageNotPurchasedAndNotInstalled = true;

                        } catch (PackageManager.NameNotFoundException e) {
                            packageNotPurchasedAndNotInstalled = false;
                        }
                        // An absent, non-excluded article still marked DOWNLOAD_PENDING is moved
                        // to DOWNLOADED.
                        if (!packageNotPurchasedAndNotInstalled && !GameTypeUtils.isExcludedGameType(article) && ArticleState.checkCurrentState((int) articleState, ArticleStateCodes.DOWNLOAD_PENDING)){

                            updateArticleState(article, ArticleState.DOWNLOADED);
                        }
                    }
                }
            }
            // Runs for every article whichever branch was taken, and reads the state again from
            // the map rather than from the local.
            checkForUpdatableArticleState(article, context, packageName);
        }
    }

    @Override
    public void cancelOperation(HashMap<String, Object> article, int articleState){
        // Only CANCELLABLE_OPERATION is handled here, going back to NOT_DOWNLOADED; every other
        // state uses StateManager's handling.
        if(articleState == ArticleStateCodes.CANCELLABLE_OPERATION){
            updateArticleState(article, ArticleStateCodes.NOT_DOWNLOADED);
        } else {
            super.cancelOperation(article, articleState);
        }
    }

    @Override
    public void checkForUpdatableArticleState(HashMap<String, Object> article, Context context, String packageName) {
        int articleState;
        // Going through String.valueOf lets the stored state be either an Integer or a Long.
        articleState = Integer.valueOf(String.valueOf(article.get("articleState")));

        HashMap<String, Object> item = (HashMap<String, Object>) article.get("item");
        // Without item data the update check cannot run, so the state is left as it is.
        if(Utils.isNullOrEmpty(item)) return;

        // Articles already at UPDATE_AVAILABLE are skipped, so the same state is not written
        // again.
        if(articleState != ArticleStateCodes.UPDATE_AVAILABLE && ArticleStateCodes.isActiveState(articleState) && ArticleStateCodes.isUpdatable(item, articleState, context, packageName)) {
            articleState = ArticleStateCodes.UPDATE_AVAILABLE;
            updateArticleState(article, articleState);
        }
    }

    @Override
    public void finishOperation(HashMap<String, Object> article, int operation){
        int newState;
        // excluded game types go straight to the not downloaded state after purchasing
        if(operation == ArticleState.PURCHASING){
            newState = GameTypeUtils.isExcludedGameType(article) ? ArticleStateCodes.NOT_DOWNLOADED : ArticleStateCodes.finishOperation(article, operation);
        } else {
            newState = ArticleStateCodes.finishOperation(article, operation);
        }
        // Logged before updateArticleState, so the old state printed is the one from before this
        // operation.
        LoggerManager.debug("finish operation %s for article id %s old state was %s",
                operation, article.get("id"), article.get("articleState"));

        updateArticleState(article, newState);
    }

    @Override
    public int getInitialArticleState(HashMap<String, Object> article){

        // Full-length videos and movies are checked before availability, so even an unavailable
        // one starts as PURCHASED.
        if(article.containsKey("contentType") && (article.get("contentType").equals("FULL_LENGTH_VIDEO") || article.get("contentType").equals("FULL_LENGTH_MOVIE"))){
            return ArticleState.PURCHASED;
        }

        if(!ArticleState.isAvailable(article)){
            // 0 is returned for an unavailable article, both here and in getWalletArticleState.
            return 0;
        }
        return ArticleState.PURCHASABLE;
    }

    @Override
    public int getWalletArticleState(HashMap<String, Object> article){

        int walletArticleState;

        if(!ArticleState.isAvailable(article)){
            return 0;
        }

        HashMap<String, Object> purchasedArticle = DataManager.getInstance().getArticleById(String.valueOf(article.get("id")));
        // For an article not yet stored in DataManager, the state follows the game type. Type 0
        // gives NOT_DOWNLOADED if its package is installed and PURCHASED if not; types 1 and 2
        // always give NOT_DOWNLOADED; any other type gives PURCHASED.
        if(purchasedArticle == null) {

            int gameType = GameTypeUtils.getGameType(article);
            switch (gameType) {
                case 0:
                    String packageName = (String) article.get("appIdentifier");
                    if (PackageInstallChecker.isInstalled(NitroApplication.getInstance(), packageName))
                        walletArticleState = ArticleStateCodes.NOT_DOWNLOADED;
                    else walletArticleState = ArticleState.PURCHASED;
                    break;
                case 1:
                case 2:
                    walletArticleState = ArticleStateCodes.NOT_DOWNLOADED;
                    break;
                default:
                    walletArticleState = ArticleState.PURCHASED;
            }

        } else {
            String packageName = (String) purchasedArticle.get("appIdentifier");
            // The stored copy is checked for an update first and then fetched again by id, so the
            // returned state includes any UPDATE_AVAILABLE change. The current activity serves as
            // the context for that check.
            checkForUpdatableArticleState(purchasedArticle, NitroApplication.getCurrentActivity(), packageName);
            purchasedArticle = DataManager.getInstance().getArticleById(String.valueOf(purchasedArticle.get("id")));
            walletArticleState = Integer.valueOf(String.valueOf(purchasedArticle.get("articleState")));
        }
        return walletArticleState;
    }
}
