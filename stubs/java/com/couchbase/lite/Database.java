// Stand-in for Couchbase Lite 2.x (com.couchbase.lite, couchbase-lite-android 2.1.2), whose native LiteCore
// cannot load here: an in-memory document store with the query API the app calls.
// Documents live for the life of the process, keyed by directory and database name, so a database
// opened again under the same name sees what was saved before; delete() drops them.
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Database {

    private static final Map<String, Map<String, Map<String, Object>>> stores = new HashMap<>();

    private final String name;
    private final String key;
    private Map<String, Map<String, Object>> docs;

    public Database(String name, DatabaseConfiguration config) throws CouchbaseLiteException {
        if (name == null || name.isEmpty()) {
            throw new CouchbaseLiteException("Invalid database name");
        }
        this.name = name;
        this.key = config.getDirectory() + "/" + name;
        synchronized (stores) {
            docs = stores.get(key);
            if (docs == null) {
                docs = new LinkedHashMap<>();
                stores.put(key, docs);
            }
        }
    }

    public String getName() {
        return name;
    }

    public Document getDocument(String id) {
        synchronized (stores) {
            Map<String, Object> data = open().get(id);
            return data == null ? null : new Document(id, data);
        }
    }

    public void save(MutableDocument document) throws CouchbaseLiteException {
        synchronized (stores) {
            open().put(document.getId(), Document.copyMap(document.toMap()));
        }
    }

    public void delete(Document document) throws CouchbaseLiteException {
        synchronized (stores) {
            if (open().remove(document.getId()) == null) {
                throw new CouchbaseLiteException("Document " + document.getId() + " not found");
            }
        }
    }

    public void close() throws CouchbaseLiteException {
        synchronized (stores) {
            docs = null;
        }
    }

    public void delete() throws CouchbaseLiteException {
        synchronized (stores) {
            open();
            stores.remove(key);
            docs = null;
        }
    }

    /** A copy of every stored document's properties, for the queries. */
    List<Map<String, Object>> allDocuments() {
        synchronized (stores) {
            List<Map<String, Object>> all = new ArrayList<>();
            for (Map<String, Object> data : open().values()) {
                all.add(Document.copyMap(data));
            }
            return all;
        }
    }

    private Map<String, Map<String, Object>> open() {
        if (docs == null) {
            throw new IllegalStateException("Attempt to perform an operation on a closed database.");
        }
        return docs;
    }

    @Override
    public String toString() {
        return "Database{name=" + name + "}";
    }
}
