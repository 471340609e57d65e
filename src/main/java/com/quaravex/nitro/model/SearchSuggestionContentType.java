package com.quaravex.nitro.model;

/**
 * Content types that have their own search suggestion icon ("ic_search_suggestions_" + the
 * lowercase name).
 */
public enum SearchSuggestionContentType {
    GAME,
    ONLINE_GAME,
    CLOUD_GAME;

    /**
     * Case-insensitive; null for a null or unknown content type.
     */
    public static SearchSuggestionContentType valueFor(String contentType) {
        if (contentType != null) {
            for (SearchSuggestionContentType type : values()) {
                if (type.name().equalsIgnoreCase(contentType)) {
                    return type;
                }
            }
        }
        return null;
    }
}
