/*
 * Stores articles as Couchbase Lite documents keyed by the string form of each article's "id", and
 * reads them back as plain maps. The singleton's constructor reads the database name from the
 * settings when the class first loads, so init, which opens the database under that name, always
 * sees it. The methods that read or write articles use mDatabase and so need init to have
 * succeeded first. Saves go through storeArticle, which merges new fields into any stored
 * document. The query methods unwrap each row from under the database name, and some tag it with
 * "localProvider" before returning it.
 */
package com.quaravex.nitro.managers;

import android.content.Context;
import android.text.TextUtils;

import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.DataSource;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseConfiguration;
import com.couchbase.lite.Document;
import com.couchbase.lite.Expression;
import com.couchbase.lite.From;
import com.couchbase.lite.MutableDocument;
import com.couchbase.lite.Ordering;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryBuilder;
import com.couchbase.lite.Result;
import com.couchbase.lite.Select;
import com.couchbase.lite.SelectResult;
import com.couchbase.lite.Where;

public class DataManager
{
    /**
     * Built during class loading, which runs the constructor, so NitroApplication and its settings
     * manager must exist before DataManager is first touched.
     */
    private static DataManager ourInstance = new DataManager();
    /**
     * Shared by every instance; null before init, after clearDatabase drops it, or if the first
     * open fails.
     */
    private static Database mDatabase;
    private static String mDatabaseName;

    public DataManager()
    {
        mDatabaseName = NitroApplication.getInstance().getSettingsManager().getDatabaseName();
    }

    public static DataManager getInstance()
    {
        return ourInstance;
    }

    /**
     * Deletes the whole database, drops the reference and opens a fresh empty database with the
     * same name. Returns false after logging if delete or close throws. init logs and swallows its
     * own failure, so true does not by itself show that the new database opened.
     */
    public boolean clearDatabase()
    {
        try
        {
            mDatabase.delete();

            mDatabase.close();

            //Remove current reference.
            mDatabase = null;

            LoggerManager.debug("deleteAllDocuments: success");

            //After successful delete,reinitiate the new database.
            DataManager.init(NitroApplication.getInstance());

            return true;
        }
        catch (CouchbaseLiteException e)
        {
            LoggerManager.error("Failed while clearing database: %1s with error: %2s", mDatabaseName, e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LoggerManager.error("deleteAllDocuments: Failed to close and delete database.", e);
        }

        return false;
    }

    /**
     * Opens or creates the database named by mDatabaseName in the application context's storage.
     * On failure it only logs and leaves mDatabase as it was, so the caller gets no signal from
     * here.
     */
    public static void init(Context context)
    {
        DatabaseConfiguration dbConfig = new DatabaseConfiguration(context.getApplicationContext());

        try
        {
            mDatabase = new Database(mDatabaseName, dbConfig);
        }
        catch (CouchbaseLiteException e)
        {
            LoggerManager.error("Failed while initiating database with name: %1s and config: %2s, with error: %3s", mDatabaseName, dbConfig, e);
        }
    }

    /**
     * Saves each map in list order through storeArticle, so each gets the same custom data and
     * merge rules. A save error caught in storeArticle is logged there and the loop goes on.
     */
    public void storeArticles(List<HashMap<String, Object>> articles)
    {
        for (Map<String, Object> article : articles)
        {
            storeArticle(article);
        }
    }

    /**
     * True when a document whose id is exactly this string exists.
     */
    public boolean isArticleSaved(String articleId)
    {
        return getArticleById(articleId) != null;
    }

    /**
     * Adds custom data, drops "isOnlineRequired", then either merges into the stored document with
     * the same id or creates a new one. A missing "id" becomes the document id "null" through
     * String.valueOf.
     */
    public void storeArticle(Map<String, Object> article)
    {
        //Retrieve new article with custom data
        NitroApplication application = NitroApplication.getInstance();

        Map<String, Object> modifiedArticle = application.getApplicationManager().addCustomDataToArticle(article);

        //Do not save 'isOnlineRequired' flag into database.
        modifiedArticle.remove("isOnlineRequired");

        try
        {
            Document doc = mDatabase.getDocument(String.valueOf(modifiedArticle.get("id")));

            //Check article exist in database already.
            if (doc != null)
            {
                //Replace article value instead of adding new value for the same row id (id of article).
                Document newDoc = doc.toMutable();

                HashMap<String, Object> articleData = (HashMap<String, Object>) doc.toMap();

                // New values win, and stored keys absent from the new map survive. For example,
                // stored {id:"7", title:"A", downloadProgress:40} plus {id:"7",
                // downloadProgress:60} saves {id:"7", title:"A", downloadProgress:60}.
                articleData.putAll(modifiedArticle);
                ((MutableDocument) newDoc).setData(articleData);

                doc = newDoc;

            }
            else
            {
                //Create new document (article data) using 'id' as index.
                doc = new MutableDocument(String.valueOf(modifiedArticle.get("id")));

                ((MutableDocument) doc).setData(modifiedArticle);
            }

            //Save or update document (article) data.
            mDatabase.save((MutableDocument) doc);
        }
        catch (CouchbaseLiteException e)
        {
            LoggerManager.error("Failed while saving document in database: %1s with error: %2s", mDatabaseName, e);
        }

    }

    /**
     * Returns the first document whose "appIdentifier" equals packageName, or null when none
     * matches or the query fails. With several matches, no ordering here decides which one comes
     * first.
     */
    public Map<String, Object> getArticleByPackageName(String packageName)
    {
        try
        {
            //Setup query and it's conditions on how to query a group of documents.
            Query query = QueryBuilder.select(SelectResult.all()).from(DataSource.database(mDatabase))
                    .where(Expression.property("appIdentifier").equalTo(Expression.value(packageName)));


            // next() gives null on an empty result set, which leads to the null return below.
            Result result = query.execute().next();

            if (result != null)
            {
                // SelectResult.all() nests each document's properties under the data source name,
                // here the database name, so the article map is that inner value.
                return (Map<String, Object>) result.toMap().get(mDatabaseName);
            }
        }
        catch (CouchbaseLiteException e)
        {
            LoggerManager.error("Failed while getting article by package name from database: %1s with error: %2s", mDatabaseName, e);
        }

        return null;
    }

    /**
     * Direct lookup by document id; logs a warning and returns null when absent.
     */
    public HashMap<String, Object> getArticleById(String articleId)
    {
        Document doc = mDatabase.getDocument(articleId);

        if (doc == null)
        {
            LoggerManager.warn("No document found for article id %1s : ", articleId);
            return null;
        }

        return (HashMap<String, Object>) doc.toMap();
    }

    /**
     * Deletes the stored document with the article's id. An id that is not stored does nothing.
     */
    public void deleteArticle(Map<String, Object> article)
    {
        try
        {
            // Uses the same id rule as storeArticle, so the string form of "id" must match the one
            // it was stored under.
            Document doc = mDatabase.getDocument(String.valueOf(article.get("id")));

            if (doc != null)
                mDatabase.delete(doc);
        }
        catch (CouchbaseLiteException e)
        {
            LoggerManager.error("Failed while deleting document in database: %1s with error: %2s", mDatabaseName, e);
        }
    }

    /**
     * Reads "downloadProgress" from the stored copy, not from articleObject, and returns it as an
     * int. Returns -1 when the article isn't stored, has no progress, or the value is empty. A
     * value that isn't an integer string makes Integer.valueOf throw NumberFormatException to the
     * caller.
     */
    public int getArticleDownloadProgress(HashMap<String, Object> articleObject)
    {
        HashMap<String, Object> article = getArticleById(String.valueOf(articleObject.get("id")));
        String progress;

        if (article != null && (progress = Utils.getValueByKey(article, "downloadProgress")) != null && !TextUtils.isEmpty(progress))
        {
            return Integer.valueOf(progress);
        }

        return -1;
    }

    /**
     * Writes progress into the caller's map, which stays changed, and saves it through
     * storeArticle, so the article's other stored fields are kept.
     */
    public void storeArticleDownloadProgress(final HashMap<String, Object> articleObject, final int progress)
    {
        //Save progress for article
        articleObject.put("downloadProgress", progress);

        storeArticle(articleObject);
    }

    /**
     * Returns every stored document, newest "insertionDate" first. A query failure is logged and
     * returns the rows gathered before it, normally an empty list.
     */
    public ArrayList<HashMap> getArticles()
    {
        ArrayList<HashMap> articles = new ArrayList<>();

        try
        {
            Select select = QueryBuilder.select(SelectResult.all());

            From query = select.from(DataSource.database(mDatabase));

            //Newest articles first.
            Ordering insertionOrder = Ordering.property("insertionDate").descending();

            for (Result doc : query.orderBy(new Ordering[]{insertionOrder}).execute())
            {
                HashMap<String, Object> article = (HashMap<String, Object>) doc.toMap().get(mDatabaseName);

                //Extra key
                article.put("localProvider", "downloads");

                // The "localProvider" entry goes only into the returned map; it is never saved to
                // the document.
                articles.add(article);
            }
        }
        catch (CouchbaseLiteException e)
        {
            LoggerManager.error("Failed while getting article by state from database: %1s with error: %2s", mDatabaseName, e);
        }

        return articles;
    }

    /**
     * Returns stored articles with "downloadProgress" above 0, newest first, whose "uuid" text
     * contains the current user's uuid. The test is a substring match, so a uuid field "u1,u2"
     * matches user "u1". With no user uuid the list is always empty.
     */
    public ArrayList<HashMap<String, Object>> getUserDownloadingArticles()
    {
        ArrayList<HashMap<String, Object>> articles = new ArrayList<>();

        try
        {
            Object userUuid = NitroApplication.getInstance().getSettingsManager().userUuid.value();

            //Only plain values can be used inside a query expression.
            if (userUuid != null && !(userUuid instanceof String) && !(userUuid instanceof Number)
                    && !(userUuid instanceof Boolean) && !(userUuid instanceof Date))
            {
                // Only CouchbaseLiteException is caught below, so this exception reaches the
                // caller.
                throw new IllegalArgumentException("The given value's type is not supported.");
            }

            //Setup query and it's conditions on how to query a group of documents.
            Select select = QueryBuilder.select(SelectResult.all());

            // Documents with no "downloadProgress", or a value of 0 or less, are left out by the
            // query itself.
            Where query = select.from(DataSource.database(mDatabase))
                    //Filter on the article's download progress.
                    .where(Expression.property("downloadProgress").greaterThan(Expression.value(0)));

            //Newest articles first.
            Ordering insertionOrder = Ordering.property("insertionDate").descending();

            //Execute query and collect the articles.
            for (Result doc : query.orderBy(new Ordering[]{insertionOrder}).execute())
            {
                HashMap<String, Object> article = (HashMap<String, Object>) doc.toMap().get(mDatabaseName);

                //Extra key
                article.put("localProvider", "downloads");

                //Keep only the articles of the current user.
                if (userUuid != null && String.valueOf(article.get("uuid")).contains(NitroApplication.getInstance().getSettingsManager().userUuid.value()))
                    articles.add(article);

            }
        }
        catch (CouchbaseLiteException e)
        {
            LoggerManager.error("Failed while getting article by state from database: %1s with error: %2s", mDatabaseName, e);
        }

        return articles;
    }

    /**
     * Runs an equality query on any top-level field, with no ordering. Returns the unwrapped
     * article maps without the "localProvider" tag, or the rows read before a failure.
     */
    public ArrayList<HashMap<String, Object>> getArticlesBy(String fieldName, Object fieldValue)
    {
        ArrayList<HashMap<String, Object>> articles = new ArrayList<>();

        try
        {
            Select select = QueryBuilder.select(SelectResult.all());

            Query query = select.from(DataSource.database(mDatabase))
                    .where(Expression.property(fieldName).equalTo(Expression.value(fieldValue)));

            for (Result doc : query.execute())
            {
                articles.add((HashMap<String, Object>) doc.toMap().get(mDatabaseName));
            }
        }
        catch (CouchbaseLiteException e)
        {
            LoggerManager.error("Failed while getting article by %s field with %s value from database: %1s with error: %2s", fieldName, fieldValue, mDatabaseName, e);
        }

        return articles;
    }

    /**
     * Returns articles whose "articleState" equals the given constant; getDownloadingArticles and
     * getPendingPurchaseArticles only fix that constant.
     */
    public List<HashMap<String, Object>> getArticlesByState(int state)
    {
        return getArticlesBy("articleState", state);
    }

    public List<HashMap<String, Object>> getDownloadingArticles()
    {
        return getArticlesByState(ArticleState.DOWNLOADING);
    }

    public List<HashMap<String, Object>> getPendingPurchaseArticles()
    {
        return getArticlesByState(ArticleState.PURCHASING);
    }
}
