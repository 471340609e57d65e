// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
package com.couchbase.lite;

public final class From extends AbstractQuery {

    From(AbstractQuery previous) {
        super(previous);
    }

    public Where where(Expression expression) {
        Where where = new Where(this);
        where.where = expression;
        return where;
    }

    @Override
    public OrderBy orderBy(Ordering... orderings) {
        return super.orderBy(orderings);
    }
}
