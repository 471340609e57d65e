// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
// Values compare as the query language collates them: null < false < true < numbers < strings
// < arrays < objects; a missing or null operand makes a comparison false.
package com.couchbase.lite;

import java.util.List;
import java.util.Map;

public abstract class Expression {

    /** The value of this expression for one document's properties (null when missing). */
    abstract Object evaluate(Map<String, Object> doc);

    public static Expression value(Object value) {
        Object stored = Document.copyMap(java.util.Collections.singletonMap("v", value)).get("v");
        return new Expression() {
            @Override
            Object evaluate(Map<String, Object> doc) {
                return stored;
            }
        };
    }

    public static PropertyExpression property(String property) {
        return new PropertyExpression(property);
    }

    public Expression equalTo(Expression expression) {
        return compare(expression, false);
    }

    public Expression greaterThan(Expression expression) {
        return compare(expression, true);
    }

    private Expression compare(Expression other, boolean greater) {
        Expression left = this;
        return new Expression() {
            @Override
            Object evaluate(Map<String, Object> doc) {
                Object a = left.evaluate(doc);
                Object b = other.evaluate(doc);
                if (a == null || b == null) {
                    return false;
                }
                int c = collate(a, b);
                return greater ? c > 0 : c == 0;
            }
        };
    }

    static int collate(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a == null) {
            return 0;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean || a instanceof String) {
            return a instanceof Boolean ? Boolean.compare((Boolean) a, (Boolean) b) : ((String) a).compareTo((String) b);
        }
        return a.equals(b) ? 0 : String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        if (v instanceof List) return 4;
        return 5;
    }
}
