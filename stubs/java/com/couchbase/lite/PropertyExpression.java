// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
// A top-level property of the document; a dotted path reads into nested dictionaries.
package com.couchbase.lite;

import java.util.Map;

public final class PropertyExpression extends Expression {

    private final String property;

    PropertyExpression(String property) {
        this.property = property;
    }

    @Override
    @SuppressWarnings("unchecked")
    Object evaluate(Map<String, Object> doc) {
        Object value = doc;
        for (String part : property.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<String, Object>) value).get(part);
        }
        return value;
    }
}
