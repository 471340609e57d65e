// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
package com.couchbase.lite;

public class QueryBuilder {
    public static Select select(SelectResult... results) {
        return new Select();
    }
}
