// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
package com.couchbase.lite;

import java.util.Comparator;
import java.util.Map;

public abstract class Ordering {

    final Expression expression;
    boolean ascending = true;

    private Ordering(Expression expression) {
        this.expression = expression;
    }

    public static SortOrder property(String property) {
        return new SortOrder(Expression.property(property));
    }

    public static SortOrder expression(Expression expression) {
        return new SortOrder(expression);
    }

    Comparator<Map<String, Object>> comparator() {
        Comparator<Map<String, Object>> order = (a, b) -> Expression.collate(expression.evaluate(a), expression.evaluate(b));
        return ascending ? order : order.reversed();
    }

    public static class SortOrder extends Ordering {

        SortOrder(Expression expression) {
            super(expression);
        }

        public Ordering ascending() {
            ascending = true;
            return this;
        }

        public Ordering descending() {
            ascending = false;
            return this;
        }
    }
}
