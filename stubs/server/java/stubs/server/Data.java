// Stand-in for the app's backend (test/dev only): the server's data files, read from a directory or from the class path.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data files under one root: config.json, games.json, genres.json, subscriptionTypes.json, users.json,
 * vouchers.json, structures/&lt;id&gt;.json, translations/&lt;lang&gt;.json and the structures' texts in
 * translations/structures-&lt;lang&gt;.json. Structures and translations are
 * read on each request, so an edited file takes effect at once.
 */
final class Data {
    private final Path dir;
    private final String resourcePrefix;

    final JsonObject config;
    final Map<String, JsonObject> games = new LinkedHashMap<>();
    final Map<String, JsonObject> genres = new LinkedHashMap<>();
    final Map<String, JsonObject> subscriptionTypes = new LinkedHashMap<>();
    final List<JsonObject> users = new ArrayList<>();
    final List<JsonObject> vouchers = new ArrayList<>();

    /** dir: the data directory; when null the files are class path resources below resourcePrefix. */
    Data(Path dir, String resourcePrefix) {
        this.dir = dir;
        this.resourcePrefix = resourcePrefix;
        config = required("config.json").getAsJsonObject();
        index(required("games.json"), games);
        index(required("genres.json"), genres);
        index(required("subscriptionTypes.json"), subscriptionTypes);
        required("users.json").getAsJsonArray().forEach(u -> users.add(u.getAsJsonObject()));
        JsonElement v = read("vouchers.json");
        if (v != null) {
            v.getAsJsonArray().forEach(e -> vouchers.add(e.getAsJsonObject()));
        }
    }

    private static void index(JsonElement array, Map<String, JsonObject> into) {
        for (JsonElement e : array.getAsJsonArray()) {
            into.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    private JsonElement required(String name) {
        JsonElement e = read(name);
        if (e == null) {
            throw new IllegalStateException("server data file missing: " + name + " in " + (dir != null ? dir : "class path " + resourcePrefix));
        }
        return e;
    }

    /** The parsed file, or null when it does not exist. Names are checked so no path leaves the root. */
    JsonElement read(String name) {
        if (!name.matches("[A-Za-z0-9_.-]+(/[A-Za-z0-9_.-]+)?") || name.contains("..")) {
            return null;
        }
        try {
            String text;
            if (dir != null) {
                Path file = dir.resolve(name);
                if (!Files.isRegularFile(file)) {
                    return null;
                }
                text = Files.readString(file, StandardCharsets.UTF_8);
            } else {
                try (InputStream in = Data.class.getClassLoader().getResourceAsStream(resourcePrefix + name)) {
                    if (in == null) {
                        return null;
                    }
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            return JsonParser.parseString(text);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read server data file " + name, e);
        }
    }

    /** The raw bytes of a data file (e.g. a game's APK below files/), or null when it does not exist. */
    byte[] bytes(String name) {
        if (!name.matches("[A-Za-z0-9_.-]+(/[A-Za-z0-9_.-]+)?") || name.contains("..")) {
            return null;
        }
        try {
            if (dir != null) {
                Path file = dir.resolve(name);
                return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            }
            try (InputStream in = Data.class.getClassLoader().getResourceAsStream(resourcePrefix + name)) {
                return in == null ? null : in.readAllBytes();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read server data file " + name, e);
        }
    }

    JsonObject structure(String id) {
        JsonElement e = read("structures/" + id + ".json");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    JsonObject translation(String lang) {
        JsonElement e = read("translations/" + lang + ".json");
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    /** The structures' texts in this language, keyed by their English text; null when there is no such table. */
    JsonObject structureTexts(String lang) {
        return translation("structures-" + lang);
    }

    String str(String key, String fallback) {
        JsonElement e = config.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsString();
    }

    long num(String key, long fallback) {
        JsonElement e = config.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsLong();
    }

    JsonArray array(String key) {
        JsonElement e = config.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
