// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
package com.couchbase.lite;

public class DataSource {

    final Database database;

    private DataSource(Database database) {
        this.database = database;
    }

    public static DataSource database(Database database) {
        if (database == null) {
            throw new IllegalArgumentException("database cannot be null.");
        }
        return new DataSource(database);
    }
}
