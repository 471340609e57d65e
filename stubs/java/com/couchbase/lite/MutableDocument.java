// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
package com.couchbase.lite;

import java.util.HashMap;
import java.util.Map;

public final class MutableDocument extends Document {

    public MutableDocument(String id) {
        super(id, new HashMap<>());
    }

    public MutableDocument(String id, Map<String, Object> data) {
        super(id, data);
    }

    @Override
    public MutableDocument toMutable() {
        return this;
    }

    public MutableDocument setData(Map<String, Object> data) {
        this.data = copyMap(data);
        return this;
    }
}
