package com.quaravex.nitro.event;

import java.util.HashMap;

/**
 * Carries an article map whose state has changed.
 */
public class ArticleStateUpdateEvent {

    private final HashMap<String, Object> articleMap;

    public ArticleStateUpdateEvent(HashMap<String, Object> articleMap) {
        this.articleMap = articleMap;
    }

    public HashMap<String, Object> getArticleMap() {
        return articleMap;
    }
}
