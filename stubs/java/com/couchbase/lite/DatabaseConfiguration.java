// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
package com.couchbase.lite;

import android.content.Context;

public final class DatabaseConfiguration {

    private final String directory;

    public DatabaseConfiguration(Context context) {
        directory = context.getFilesDir().getAbsolutePath();
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public String toString() {
        return "DatabaseConfiguration{directory=" + directory + "}";
    }
}
