// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
// Only SelectResult.all() is used: every row carries the whole document.
package com.couchbase.lite;

public class SelectResult {

    private SelectResult() {
    }

    public static SelectResult all() {
        return new SelectResult();
    }
}
