// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

public class ResultSet implements Iterable<Result> {

    private final Iterator<Result> rows;

    ResultSet(List<Result> results) {
        rows = results.iterator();
    }

    /** The next row, or null when all rows have been read. */
    public Result next() {
        return rows.hasNext() ? rows.next() : null;
    }

    @Override
    public Iterator<Result> iterator() {
        return rows;
    }
}
