/*
 * Process-wide singleton that keeps the player's queue: the playlist, the current, previous and
 * next article, and the content type parsed from the current article. setCurrentArticle must run
 * before setPlaylist, because setPlaylist recomputes the next article by switching on that content
 * type, and switching on a null type throws. Skipping ahead is delegated to a Callback registered
 * with setCallback, which must be set before playNext is called. The playlist and article maps are
 * stored and returned by reference, not copied.
 */
package com.quaravex.nitro.managers;

import android.content.Context;

import com.quaravex.nitro.NitroApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayerManager {

    private static volatile PlayerManager sInstance;

    private ContentType mContentType;
    private ArrayList<HashMap<String, Object>> mPlaylist;
    private HashMap<String, Object> mCurrentArticle;
    private HashMap<String, Object> mNextArticle;
    private HashMap<String, Object> mPreviousArticle;

    private Callback mCallback;

    public enum ContentType{
        FULL_LENGTH_VIDEO,
        FULL_LENGTH_MOVIE,
        VIDEOCOLLECTION,
        VIDEO
    }

    public interface Callback{
        void playNext();
    }

    public static Context getApplicationContext() {
        return NitroApplication.getInstance();
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the lock ensures only one thread constructs it.
     */
    public static PlayerManager getInstance() {
        if (sInstance == null) {
            synchronized (PlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayerManager();
                }
            }
        }
        return sInstance;
    }

    public HashMap<String, Object> getCurrentArticle(){
        return mCurrentArticle;
    }

    public HashMap<String, Object> getNextArticle(){
        return mNextArticle;
    }

    public ArrayList<HashMap<String, Object>> getPlaylist(){
        return mPlaylist;
    }

    public HashMap<String, Object> getPreviousArticle(){
        return mPreviousArticle;
    }

    public void playNext(){
        mCallback.playNext();
    }

    public void playPrevious(){
    }

    public void setCallback(Callback callback){
        mCallback =callback;
    }

    /**
     * The old current article becomes the previous one before being replaced. contentType must
     * hold the exact name of a ContentType constant; a missing value becomes the string null, and
     * valueOf throws IllegalArgumentException for it or any other unknown name.
     */
    public void setCurrentArticle(HashMap<String, Object> article){
        mPreviousArticle = mCurrentArticle;
        mCurrentArticle = article;
        mContentType = ContentType.valueOf(String.valueOf(article.get("contentType")));
    }

    public void setNextArticle(HashMap<String, Object> article){
        mNextArticle = article;
    }

    public void setPlaylist(ArrayList<HashMap<String, Object>> playlist){
        mPlaylist = playlist;
        setNextArticle();
    }

    public void setPreviousArticle(HashMap<String, Object> article){
        mPreviousArticle = article;
    }

    public void setNextArticle() {
        switch (mContentType){
            case VIDEOCOLLECTION:
                HashMap<String,Object> nextArticle = null;
                // The loop stops one short of the end, so a match on the last entry never counts
                // and the choice wraps to entry 0. Example with ids a, b, c: current b matches at
                // index 1 and gives c; current c finds no match and gives a; with duplicate ids
                // the last match wins.
                for (int i = 0; i < mPlaylist.size()-1; i++) {
                    HashMap<String,Object> article = mPlaylist.get(i);
                    if (article.containsKey("id") && mCurrentArticle.containsKey("id") && article.get("id").equals(mCurrentArticle.get("id"))){
                        nextArticle = mPlaylist.get(i+1);
                    }
                }
                if (nextArticle == null && mPlaylist.size() > 0){
                    nextArticle = mPlaylist.get(0);
                }
                mNextArticle = nextArticle;
                break;
            case FULL_LENGTH_VIDEO:
                // Same search as the video collection case, including the wrap to the first entry
                // and null for an empty playlist.
                HashMap<String,Object> nextArticle_ = null;
                for (int i = 0; i < mPlaylist.size()-1; i++) {
                    HashMap<String,Object> article = mPlaylist.get(i);
                    if (article.containsKey("id") && mCurrentArticle.containsKey("id") && article.get("id").equals(mCurrentArticle.get("id"))){
                        nextArticle_ = mPlaylist.get(i+1);
                    }
                }
                if (nextArticle_ == null && mPlaylist.size() > 0){
                    nextArticle_ = mPlaylist.get(0);
                }
                mNextArticle = nextArticle_;
                break;
            case FULL_LENGTH_MOVIE:
                // For movies only the first entry is compared. If the current article is entry 0
                // and the list has at least two entries, entry 1 is next. Anything else gives
                // entry 0, or null for an empty list.
                if (mPlaylist.size() > 1 && mPlaylist.get(0).containsKey("id") && mCurrentArticle.containsKey("id") && mPlaylist.get(0).get("id").equals(mCurrentArticle.get("id"))){
                    mNextArticle = mPlaylist.get(1);
                }else{
                    mNextArticle = mPlaylist.isEmpty() ? null : mPlaylist.get(0);
                }
                break;
            // VIDEO and any other type always take the first playlist entry, if there is one.
            default:
                mNextArticle = mPlaylist.isEmpty() ? null : mPlaylist.get(0);
                break;
        }
    }
}
