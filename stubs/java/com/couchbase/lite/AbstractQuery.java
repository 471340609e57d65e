// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
// The parts of a query built so far (select, from, where, order by); any part can run it.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class AbstractQuery implements Query {

    Database database;
    Expression where;
    List<Ordering> orderings = Collections.emptyList();

    AbstractQuery(AbstractQuery previous) {
        if (previous != null) {
            database = previous.database;
            where = previous.where;
            orderings = previous.orderings;
        }
    }

    @Override
    public ResultSet execute() throws CouchbaseLiteException {
        if (database == null) {
            throw new CouchbaseLiteException("Query has no data source");
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> doc : database.allDocuments()) {
            if (where == null || Boolean.TRUE.equals(where.evaluate(doc))) {
                rows.add(doc);
            }
        }
        for (int i = orderings.size() - 1; i >= 0; i--) {
            Collections.sort(rows, orderings.get(i).comparator());
        }
        List<Result> results = new ArrayList<>();
        for (Map<String, Object> doc : rows) {
            // SelectResult.all() puts each document under the data source's name.
            HashMap<String, Object> row = new HashMap<>();
            row.put(database.getName(), doc);
            results.add(new Result(row));
        }
        return new ResultSet(results);
    }

    OrderBy orderBy(Ordering... orderings) {
        OrderBy orderBy = new OrderBy(this);
        orderBy.orderings = Arrays.asList(orderings);
        return orderBy;
    }
}
