// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
package com.couchbase.lite;

public final class Select extends AbstractQuery {

    Select() {
        super(null);
    }

    public From from(DataSource dataSource) {
        From from = new From(this);
        from.database = dataSource.database;
        return from;
    }
}
