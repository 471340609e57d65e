// Stand-in for the app's backend (test/dev only): builds the screen structures from their data files, the catalogue and the user's state.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A structure file is the node tree the app renders. Server-side keys in a node's "data" are replaced before it is
 * sent: "$fill": {"source", "limit", "key", "value", "exclude", "template"} puts catalogue or user items into the node
 * (under "entries", or "wallet"/"transactions"/"subscriptions"/"subscriptionTypes" as the app converts them; with
 * "template", as the parent list's cell nodes instead), paged by the request's offset and limit; source "article"
 * merges the requested article into "data", source "videos" gives the games' gameplay videos, source "languages" puts the served languages into
 * customProperties.languagesData. Texts are served in the request's language where translations/structures-LANG.json
 * has them (keyed by the English text, before the placeholders are filled). Strings may hold
 * ${base}, ${host}, ${param.NAME}, ${genreTitle}, ${developer}, ${articleTitle} and ${userName}.
 */
final class Structures {
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([A-Za-z.]+)}");
    private final State state;

    Structures(State state) {
        this.state = state;
    }

    /** status[0] becomes 404 when the requested article or structure does not exist. */
    JsonObject build(String name, Map<String, String> params, State.Account user, String lang, int[] status) {
        JsonObject node = find(name);
        if (node == null) {
            status[0] = 404;
            return State.error("errorCode", "STRUCTURE_NOT_FOUND");
        }
        translate(node, state.data.structureTexts(lang));
        Context c = new Context(params, user, lang, status);
        fill(node, null, c);
        substitute(node, c.values());
        return node;
    }

    /** Every string of the tree that the language's table holds (as its English text) becomes the table's text. */
    private static void translate(JsonElement e, JsonObject texts) {
        if (texts == null) {
            return;
        }
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && texts.has(v.getAsString())) {
                    entry.setValue(texts.get(v.getAsString()).deepCopy());
                } else {
                    translate(v, texts);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i).isJsonPrimitive() && a.get(i).getAsJsonPrimitive().isString() && texts.has(a.get(i).getAsString())) {
                    a.set(i, texts.get(a.get(i).getAsString()).deepCopy());
                } else {
                    translate(a.get(i), texts);
                }
            }
        }
    }

    /** "root/fragment/sub": the node with id sub inside root's file, or sub's own file. */
    private JsonObject find(String name) {
        int cut = name.indexOf("/fragment/");
        if (cut < 0) {
            return state.data.structure(name);
        }
        String root = name.substring(0, cut);
        String sub = name.substring(cut + "/fragment/".length());
        JsonObject rootNode = state.data.structure(root);
        JsonObject found = rootNode == null ? null : byId(rootNode, sub);
        return found != null ? found : state.data.structure(sub);
    }

    private static JsonObject byId(JsonObject node, String id) {
        if (node.has("id") && id.equals(node.get("id").getAsString())) {
            return node;
        }
        if (node.has("substructure")) {
            for (JsonElement child : node.getAsJsonArray("substructure")) {
                JsonObject found = byId(child.getAsJsonObject(), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private final class Context {
        final Map<String, String> params;
        final State.Account user;
        final String lang;
        final int[] status;
        String articleTitle = "", developer = "", genreTitle = "";

        Context(Map<String, String> params, State.Account user, String lang, int[] status) {
            this.params = params;
            this.user = user;
            this.lang = lang;
            this.status = status;
            JsonObject game = gameOf(param("articleId", "id"));
            if (game != null) {
                articleTitle = game.get("title").getAsString();
                developer = game.get("developer").getAsString();
            } else if (params.containsKey("id")) {
                developer = params.get("id");
            }
            String genre = param("genre", "id");
            if (genre != null && state.data.genres.containsKey(genre)) {
                genreTitle = state.genreTitle(genre, lang);
            }
        }

        String param(String... names) {
            for (String n : names) {
                String v = params.get(n);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
            return null;
        }

        Map<String, String> values() {
            Map<String, String> v = new java.util.HashMap<>();
            params.forEach((k, val) -> v.put("param." + k, val));
            v.put("base", state.base);
            v.put("host", state.host());
            v.put("genreTitle", genreTitle);
            v.put("developer", developer);
            v.put("articleTitle", articleTitle);
            v.put("userName", user != null ? user.name : "");
            return v;
        }
    }

    private JsonObject gameOf(String id) {
        return id == null ? null : state.data.games.get(id);
    }

    /** The list's total also goes to the parent (the list view reads data.customProperties.numberOfAllItems). */
    private void fill(JsonObject node, JsonObject parent, Context c) {
        JsonObject data = node.has("data") && node.get("data").isJsonObject() ? node.getAsJsonObject("data") : null;
        if (data != null && data.has("$fill")) {
            JsonObject spec = data.remove("$fill").getAsJsonObject();
            apply(data, spec, c);
            if (spec.has("template") && parent != null) {
                parent.add("substructure", cells(data.getAsJsonArray("entries"), spec.get("template").getAsString()));
            }
            JsonElement total = data.has("customProperties") ? data.getAsJsonObject("customProperties").get("numberOfAllItems") : null;
            if (total != null && parent != null && parent.has("data")) {
                JsonObject parentData = parent.getAsJsonObject("data");
                if (!parentData.has("customProperties")) {
                    parentData.add("customProperties", new JsonObject());
                }
                parentData.getAsJsonObject("customProperties").add("numberOfAllItems", total);
            }
        }
        if (node.has("substructure")) {
            for (JsonElement child : node.getAsJsonArray("substructure")) {
                fill(child.getAsJsonObject(), node, c);
            }
        }
    }

    /** "template": the items become the list's own cell nodes, each item's fields its customProperties. */
    private static JsonArray cells(JsonArray items, String template) {
        JsonArray cells = new JsonArray();
        for (JsonElement item : items) {
            JsonObject data = new JsonObject();
            data.add("customProperties", item.deepCopy());
            JsonObject cell = new JsonObject();
            cell.addProperty("template", template);
            cell.add("data", data);
            cells.add(cell);
        }
        return cells;
    }

    private String key(JsonObject spec, Context c, String... defaults) {
        if (spec.has("value")) {
            return spec.get("value").getAsString();
        }
        if (spec.has("key")) {
            return c.param(spec.get("key").getAsString().split("\\|"));
        }
        return c.param(defaults);
    }

    private void apply(JsonObject data, JsonObject spec, Context c) {
        String source = spec.get("source").getAsString();
        List<JsonObject> games = new ArrayList<>(state.data.games.values());
        String outKey = "entries";
        List<JsonElement> items = new ArrayList<>();
        switch (source) {
            case "article": {
                JsonObject game = gameOf(key(spec, c, "id", "articleId"));
                if (game == null) {
                    data.addProperty("errorCode", "ARTICLE_NOT_FOUND");
                    c.status[0] = 404;
                } else {
                    JsonObject article = state.article(game, c.lang, c.user);
                    article.entrySet().forEach(e -> data.add(e.getKey(), e.getValue()));
                }
                return;
            }
            case "languages": {
                // the language dropdown's data (a JSON text, as list cells take strings): each served language in its own name
                JsonObject languages = new JsonObject();
                JsonArray names = new JsonArray();
                JsonArray codes = state.data.array("languages");
                codes.forEach(l -> names.add(new Locale(l.getAsString()).getDisplayLanguage(new Locale(l.getAsString()))));
                languages.add("languages", names);
                languages.add("languageCodes", codes);
                JsonObject props = data.has("customProperties") ? data.getAsJsonObject("customProperties") : new JsonObject();
                props.addProperty("languagesData", languages.toString());
                data.add("customProperties", props);
                return;
            }
            case "all":
                games.sort(Comparator.comparing(g -> g.get("title").getAsString()));
                break;
            case "popular":
                games.sort(Comparator.comparingDouble((JsonObject g) -> -(g.get("popularity").getAsDouble() + state.likes(g.get("id").getAsString()))));
                break;
            case "newest":
                games.sort(Comparator.comparing((JsonObject g) -> g.get("releaseDate").getAsString()).reversed());
                break;
            case "genre": {
                String genre = key(spec, c, "genre", "id");
                games.removeIf(g -> !contains(g.getAsJsonArray("genres"), genre));
                games.sort(Comparator.comparing(g -> g.get("title").getAsString()));
                break;
            }
            case "contentType": {
                String type = key(spec, c, "type");
                String contentType = "online".equals(type) ? "ONLINE_GAME" : "cloud".equals(type) ? "CLOUD_GAME" : type;
                // without a type (a game to install): the games to play without installing, online and cloud
                games.removeIf(g -> contentType == null ? !g.get("contentType").getAsString().matches("ONLINE_GAME|CLOUD_GAME")
                        : !g.get("contentType").getAsString().equals(contentType));
                break;
            }
            case "developer": {
                String k = key(spec, c, "articleId", "id");
                JsonObject game = gameOf(k);
                String developer = game != null ? game.get("developer").getAsString() : k;
                games.removeIf(g -> !g.get("developer").getAsString().equals(developer));
                break;
            }
            case "recommendations": {
                JsonObject game = gameOf(key(spec, c, "articleId", "id"));
                games.removeIf(g -> game == null || g == game || !sharesGenre(g, game));
                games.sort(Comparator.comparingDouble((JsonObject g) -> -g.get("popularity").getAsDouble()));
                break;
            }
            case "search": {
                String q = key(spec, c, "q");
                String needle = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
                games.removeIf(g -> needle.isEmpty() || !("*".equals(needle) || matches(g, needle, c.lang)));
                games.sort(Comparator.comparing(g -> g.get("title").getAsString()));
                break;
            }
            case "liked":
                games.removeIf(g -> c.user == null || !c.user.likes.contains(g.get("id").getAsString()));
                break;
            case "library": {
                // what the user added, in that order: games and gameplay videos
                games.clear();
                if (c.user != null) {
                    for (String id : c.user.library) {
                        JsonObject game = gameOf(id);
                        items.add(game != null ? state.article(game, c.lang, c.user) : state.video(state.gameOfVideo(id)));
                    }
                }
                break;
            }
            case "videos": {
                // the gameplay videos of the games, most popular first, or of the one game the key names
                String only = spec.has("key") || spec.has("value") ? key(spec, c) : null;
                games.removeIf(g -> only != null && !g.get("id").getAsString().equals(only));
                games.sort(Comparator.comparingDouble((JsonObject g) -> -(g.get("popularity").getAsDouble() + state.likes(g.get("id").getAsString()))));
                games.forEach(g -> items.add(state.video(g)));
                games.clear();
                break;
            }
            case "genres":
                games.clear();
                for (String genre : state.data.genres.keySet()) {
                    JsonObject e = new JsonObject();
                    e.addProperty("id", genre);
                    e.addProperty("name", genre);
                    e.addProperty("title", state.genreTitle(genre, c.lang));
                    e.addProperty("imageUrl", state.host() + "/img/genre/" + genre + "/{width}x{height}.{suffix}");
                    items.add(e);
                }
                break;
            case "wallet":
                outKey = "wallet";
                games.clear();
                if (c.user != null) {
                    c.user.wallet.values().forEach(o -> items.add(state.walletItem(c.user, o, c.lang)));
                }
                break;
            case "transactions":
                outKey = "transactions";
                games.clear();
                if (c.user != null) {
                    c.user.transactions.forEach(t -> items.add(t.deepCopy()));
                }
                break;
            case "subscriptions":
                outKey = "subscriptions";
                games.clear();
                if (c.user != null) {
                    c.user.subscriptions.forEach(s -> items.add(state.subscriptionJson(s, c.lang)));
                }
                break;
            case "subscriptionTypes":
                outKey = "subscriptionTypes";
                games.clear();
                state.data.subscriptionTypes.values().forEach(t -> items.add(state.type(t, c.lang)));
                break;
            default:
                throw new IllegalArgumentException("unknown $fill source " + source);
        }
        if (spec.has("exclude")) {
            String excluded = c.param(spec.get("exclude").getAsString());
            games.removeIf(g -> g.get("id").getAsString().equals(excluded));
        }
        for (JsonObject g : games) {
            items.add(state.article(g, c.lang, c.user));
        }
        int offset = Math.max(0, parse(spec.has("fixed") ? null : c.params.get("offset"), 0));
        int limit = Math.max(0, parse(spec.has("fixed") ? null : c.params.get("limit"), spec.has("limit") ? spec.get("limit").getAsInt() : 20));
        JsonArray page = new JsonArray();
        for (int i = offset; i < items.size() && i < offset + limit; i++) {
            page.add(items.get(i));
        }
        data.add(outKey, page);
        JsonObject props = data.has("customProperties") ? data.getAsJsonObject("customProperties") : new JsonObject();
        props.addProperty("numberOfAllItems", String.valueOf(items.size()));
        data.add("customProperties", props);
    }

    private static int parse(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean sharesGenre(JsonObject a, JsonObject b) {
        for (JsonElement g : a.getAsJsonArray("genres")) {
            if (contains(b.getAsJsonArray("genres"), g.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(JsonObject g, String needle, String lang) {
        StringBuilder text = new StringBuilder(g.get("title").getAsString()).append(' ').append(g.get("developer").getAsString());
        for (JsonElement genre : g.getAsJsonArray("genres")) {
            text.append(' ').append(genre.getAsString()).append(' ').append(state.genreTitle(genre.getAsString(), lang));
        }
        if (g.has("keywords")) {
            g.getAsJsonArray("keywords").forEach(k -> text.append(' ').append(k.getAsString()));
        }
        return text.toString().toLowerCase(Locale.ROOT).contains(needle);
    }

    private static void substitute(JsonElement e, Map<String, String> values) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    entry.setValue(new JsonPrimitive(replace(v.getAsString(), values)));
                } else {
                    substitute(v, values);
                }
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    a.set(i, new JsonPrimitive(replace(v.getAsString(), values)));
                } else {
                    substitute(v, values);
                }
            }
        }
    }

    private static String replace(String s, Map<String, String> values) {
        if (!s.contains("${")) {
            return s;
        }
        Matcher m = PLACEHOLDER.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String v = values.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(v == null ? "" : v));
        }
        m.appendTail(out);
        return out.toString();
    }
}
