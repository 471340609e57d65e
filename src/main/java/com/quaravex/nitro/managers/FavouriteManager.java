/*
 * Keeps an in-memory set of favourite article ids, held as strings, that follows the server's
 * library. fetchFavourites fills the set from the favourites structure, and addArticle and
 * removeArticle change it only after the server answers with success. Every change, and every
 * failed change, posts a "favourite" NitroEvent on the default EventBus carrying the id and an
 * isLiked flag. The set is static and shared, and nothing here persists it.
 */
package com.quaravex.nitro.managers;

import retrofit2.Call;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import com.google.gson.JsonObject;

public class FavouriteManager
{
    private static FavouriteManager ourInstance = new FavouriteManager();
    private static HashSet<String> mFavouriteIds = new HashSet<>();
    private static EventBus mBus = EventBus.getDefault();

    public static FavouriteManager getInstance()
    {
        return ourInstance;
    }

    /**
     * Posts an isLiked=false event for each id before emptying the set, so listeners un-mark every
     * article.
     */
    public void clearAll()
    {
        for (String articleId : mFavouriteIds)
        {
            //Favourite article removed.
            sendEvent(articleId, false);
        }

        mFavouriteIds.clear();
    }

    /**
     * Does nothing unless the signed-in flag is set and true; the answer arrives in
     * onFavouritesFetched.
     */
    public void fetchFavourites()
    {
        if (NitroApplication.getInstance().getSettingsManager().signedIn.value() == null || !NitroApplication.getInstance().getSettingsManager().signedIn.value())
            return;

        APIManager.getInstance().performCall("structure", "structure",
                (response, request, responseBody, error, code) -> onFavouritesFetched(response, request, responseBody, error, code),
                Utils.getUniqueStructureUrl("templates", "fragment", "favourites"), false, APIManager.getDefaultParamsForService("structure"));
    }

    /**
     * Adds each entry's id from data.entries and posts isLiked=true for it. Ids already in the set
     * but missing from the answer stay, since nothing is removed here. A non-success code or an
     * empty body leaves the set untouched.
     */
    public void onFavouritesFetched(Call response, HashMap request, Object responseBody, Object error, int code)
    {
        if (HttpStatusUtils.isSuccessStatus(code) && responseBody != null)
        {
            ArrayList entries = Utils.getValueByKey((HashMap) Utils.toMap((JsonObject) responseBody).get("data"), "entries", ArrayList.class);

            Iterator<HashMap> iterator = entries.iterator();
            while (iterator.hasNext())
            {
                HashMap map = iterator.next();

                mFavouriteIds.add(String.valueOf(map.get("id")));

                sendEvent(map.get("id"), true);
            }

        }
    }

    /**
     * Set members are strings, so the id must be passed as a String: an Integer 5 is not found
     * even when "5" is stored.
     */
    public boolean isFavourite(Object articleId)
    {
        if (articleId == null)
            return false;

        if (mFavouriteIds.contains(articleId))
            return true;

        return false;
    }

    /**
     * Sends the id and contentType to the server; the set changes only in onArticleAdded. An
     * article with no "id" key is ignored.
     */
    public void addArticle(final HashMap<String, Object> article)
    {
        if (!article.containsKey("id"))
            return;

        HashMap<String, Object> postData = new HashMap<>();
        postData.put("articleId", article.get("id"));
        postData.put("contentType", article.get("contentType"));

        APIManager.getInstance().performCall("gatewayGames", "addToMyLibrary",
                (response, httpRequest, responseBody, error, code) -> onArticleAdded(article, response, httpRequest, responseBody, error, code),
                postData);
    }

    /**
     * Success with a body adds the id and posts true, and an error code posts false. A code that
     * is neither changes nothing and posts no event.
     */
    void onArticleAdded(HashMap request, Call response, HashMap httpRequest, Object responseBody, Object error, int code)
    {
        if (HttpStatusUtils.isSuccessStatus(code) && responseBody != null)
        {
            mFavouriteIds.add(String.valueOf(request.get("id")));

            sendEvent(request.get("id"), true);
        }
        else if (HttpStatusUtils.isErrorStatus(code))
        {
            LoggerManager.error("Failed to put in favourite library");

            //Still not a favourite.
            sendEvent(request.get("id"), false);
        }
    }

    public void removeArticle(HashMap<String, Object> article)
    {
        if (!article.containsKey("id"))
            return;

        // Only the id is sent, not a map as in addArticle.
        APIManager.getInstance().performCall("gatewayGames", "removeFromMyLibrary",
                (response, httpRequest, responseBody, error, code) -> onArticleRemoved(article, response, httpRequest, responseBody, error, code),
                article.get("id"));
    }

    /**
     * Mirrors onArticleAdded: success removes the id and posts false, and an error code posts
     * true.
     */
    void onArticleRemoved(HashMap request, Call response, HashMap httpRequest, Object responseBody, Object error, int code)
    {
        if (HttpStatusUtils.isSuccessStatus(code) && responseBody != null)
        {
            mFavouriteIds.remove(String.valueOf(request.get("id")));

            //Favourite article removed.
            sendEvent(request.get("id"), false);
        }
        else if (HttpStatusUtils.isErrorStatus(code))
        {
            LoggerManager.error("Failed to remove article from favourites");

            //Still favourite.
            sendEvent(request.get("id"), true);
        }
    }

    /**
     * The double-brace map is an anonymous HashMap subclass filled by its initializer. The id is
     * turned into a string so listeners get the same form the set holds.
     */
    private void sendEvent(final Object articleId, final boolean isLiked)
    {
        mBus.post(new NitroEvent("favourite", new HashMap<String, Object>()
        {
            {
                put("id", String.valueOf(articleId));
                put("isLiked", isLiked);
            }
        }));
    }

}
