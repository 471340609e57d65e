// Stand-in for the app's backend (test/dev only): what the server keeps while it runs, and the JSON it builds from it.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/** Accounts, sessions and the catalogue views. Callers hold the server lock while they use it. */
final class State {
    final Data data;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong sequence = new AtomicLong(5000);
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Session> refreshTokens = new HashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, String> pinRequests = new HashMap<>();
    final Map<String, String> lastPins = new HashMap<>();
    final Map<String, String[]> deliveryTickets = new HashMap<>();
    final Map<String, JsonObject> streamingTickets = new HashMap<>();
    final Set<String> usedVouchers = new LinkedHashSet<>();
    final Map<String, String> devices = new LinkedHashMap<>();
    final List<JsonObject> newsletterSignUps = new ArrayList<>();
    final Set<String> storePurchases = new LinkedHashSet<>();
    final Set<String> verifiedStorePurchases = new LinkedHashSet<>();
    final Map<String, List<Integer>> extraRatings = new HashMap<>();
    String networkMsisdn;
    String base = "http://127.0.0.1:8089";

    static final class Session {
        String token, refresh, clientId;
        Account user;
        long expiresAt;
    }

    static final class Owned {
        String walletId, articleId, businessModel, subscriptionId, date;
    }

    static final class Sub {
        String id, typeId, state = "ACTIVE", created, endDate, paymentStatus = "CAPTURED";
        String platform; // the store that bills it (store purchases only)
        boolean active = true, canceled, tagged, refunded;
        final Map<String, Integer> credits = new LinkedHashMap<>();
    }

    static final class Account {
        String msisdn, pin, name, uuid, passcode, spendingLimit;
        int trackingId;
        BigDecimal balance;
        boolean personalisation;
        final Set<String> likes = new LinkedHashSet<>();
        final LinkedHashSet<String> library = new LinkedHashSet<>();
        final LinkedHashMap<String, Owned> wallet = new LinkedHashMap<>();
        final List<Sub> subscriptions = new ArrayList<>();
        final List<JsonObject> transactions = new ArrayList<>();
        final Map<String, JsonElement> userData = new LinkedHashMap<>();
        final Map<String, JsonElement> settings = new LinkedHashMap<>();
        final LinkedList<String> searchHistory = new LinkedList<>();
        final Map<String, Integer> ratings = new LinkedHashMap<>();
        final LinkedHashMap<String, String> devices = new LinkedHashMap<>();
        final Set<String> trialsUsed = new LinkedHashSet<>();
    }

    State(Data data) {
        this.data = data;
        networkMsisdn = data.str("networkMsisdn", null);
        int tracking = 1;
        for (JsonObject u : data.users) {
            Account a = new Account();
            a.msisdn = u.get("msisdn").getAsString();
            a.pin = u.get("pin").getAsString();
            a.name = u.has("name") ? u.get("name").getAsString() : a.msisdn;
            a.uuid = u.has("uuid") ? u.get("uuid").getAsString() : "user-" + a.msisdn;
            a.balance = u.has("balance") ? u.get("balance").getAsBigDecimal() : BigDecimal.ZERO;
            a.trackingId = tracking++;
            accounts.put(a.msisdn, a);
            if (u.has("subscriptions")) {
                for (JsonElement t : u.getAsJsonArray("subscriptions")) {
                    addSubscription(a, t.getAsString(), false);
                }
            }
            if (u.has("suspendedSubscriptions")) { // unpaid renewals: kept, but inactive until paid
                for (JsonElement t : u.getAsJsonArray("suspendedSubscriptions")) {
                    Sub s = addSubscription(a, t.getAsString(), false);
                    s.active = false;
                    s.state = "INACTIVE";
                    s.paymentStatus = "CAPTURE_FAILED";
                }
            }
            if (u.has("storeSubscriptions")) { // bought in the app through the store (Google Play billing)
                for (JsonElement t : u.getAsJsonArray("storeSubscriptions")) {
                    addSubscription(a, t.getAsString(), false).platform = "GOOGLE";
                }
            }
            if (u.has("creditsUsedUpSubscriptions")) { // contingent subscriptions whose credits are all spent
                for (JsonElement t : u.getAsJsonArray("creditsUsedUpSubscriptions")) {
                    addSubscription(a, t.getAsString(), false).credits.replaceAll((type, credits) -> 0);
                }
            }
            if (u.has("wallet")) {
                for (JsonElement g : u.getAsJsonArray("wallet")) {
                    own(a, g.getAsString(), "DOWNLOAD_TO_OWN", null);
                }
            }
            if (u.has("likes")) {
                u.getAsJsonArray("likes").forEach(g -> a.likes.add(g.getAsString()));
            }
            if (u.has("userData")) {
                u.getAsJsonObject("userData").entrySet().forEach(e -> a.userData.put(e.getKey(), e.getValue()));
            }
        }
    }

    // ---------------------------------------------------------------- ids, dates, tokens

    String nextId() {
        return String.valueOf(sequence.incrementAndGet());
    }

    String secret(String prefix) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** A client token starts with "C", a user token with "U" (the app treats the latter as signed in). */
    Session issue(String clientId, Account user) {
        Session s = new Session();
        s.clientId = clientId;
        s.user = user;
        s.token = secret(user == null ? "C" : "U");
        s.refresh = secret("R");
        s.expiresAt = System.currentTimeMillis() + data.num("tokenTtlSeconds", 3600) * 1000L;
        sessions.put(s.token, s);
        refreshTokens.put(s.refresh, s);
        return s;
    }

    Session valid(String token) {
        Session s = token == null ? null : sessions.get(token);
        return s != null && s.expiresAt > System.currentTimeMillis() ? s : null;
    }

    void end(Session s) {
        sessions.remove(s.token);
        refreshTokens.remove(s.refresh);
    }

    static JsonObject tokenAnswer(Session s, Data data) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", s.token);
        o.addProperty("refresh_token", s.refresh);
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", data.num("tokenTtlSeconds", 3600));
        return o;
    }

    boolean knownClient(String id, String secret) {
        for (JsonElement c : data.array("clients")) {
            JsonObject o = c.getAsJsonObject();
            if (o.get("clientId").getAsString().equals(id) && (secret == null || o.get("clientSecret").getAsString().equals(secret))) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- catalogue

    String currency() {
        return data.str("currency", "EUR");
    }

    String genreTitle(String genre, String lang) {
        JsonObject g = data.genres.get(genre);
        if (g == null) {
            return genre;
        }
        JsonObject names = g.getAsJsonObject("names");
        JsonElement n = names.has(lang) ? names.get(lang) : names.get(data.str("defaultLanguage", "en"));
        return n != null ? n.getAsString() : genre;
    }

    String host() {
        return base.substring(base.indexOf("//"));
    }

    private JsonObject artwork(String gameId, String cls, String group, int w, int h, String video) {
        JsonObject a = new JsonObject();
        a.addProperty("artworkClass", cls);
        if (group != null) {
            a.addProperty("group", group);
        }
        a.addProperty("width", w);
        a.addProperty("height", h);
        a.addProperty("templateUrl", base + "/img/game/" + gameId + "/" + cls.toLowerCase(Locale.ROOT) + "/{width}x{height}.{suffix}");
        if (video != null) {
            a.addProperty("url", base + "/media/video/" + gameId + "/" + video + ".mp4");
        }
        return a;
    }

    double[] rating(JsonObject game) {
        double count = game.has("ratingCount") ? game.get("ratingCount").getAsDouble() : 0;
        double sum = game.has("ratingAverage") ? game.get("ratingAverage").getAsDouble() * count : 0;
        String id = game.get("id").getAsString();
        for (Account a : accounts.values()) {
            Integer r = a.ratings.get(id);
            if (r != null) {
                sum += r;
                count++;
            }
        }
        return new double[]{count == 0 ? 0 : sum / count, count};
    }

    int likes(String gameId) {
        int n = 0;
        for (Account a : accounts.values()) {
            n += a.likes.contains(gameId) ? 1 : 0;
        }
        return n;
    }

    BigDecimal price(JsonObject game) {
        return game.has("price") && !game.get("price").isJsonNull() ? game.get("price").getAsBigDecimal() : BigDecimal.ZERO;
    }

    /** The article as the app's lists, details, wallet and purchase code read it. */
    JsonObject article(JsonObject game, String lang, Account user) {
        String id = game.get("id").getAsString();
        JsonObject a = new JsonObject();
        a.addProperty("id", id);
        a.addProperty("title", game.get("title").getAsString());
        a.addProperty("name", game.get("title").getAsString());
        a.addProperty("description", game.get("description").getAsString());
        a.addProperty("contentType", game.get("contentType").getAsString());
        a.addProperty("developerName", game.get("developer").getAsString());
        a.addProperty("subTitle", game.get("developer").getAsString());
        JsonArray genres = new JsonArray();
        for (JsonElement g : game.getAsJsonArray("genres")) {
            JsonObject o = new JsonObject();
            o.addProperty("name", g.getAsString());
            o.addProperty("localizedName", genreTitle(g.getAsString(), lang));
            genres.add(o);
        }
        a.add("genres", genres);
        a.add("keywords", game.has("keywords") ? game.get("keywords").deepCopy() : new JsonArray());
        a.addProperty("releaseDate", game.get("releaseDate").getAsString());
        a.addProperty("appIdentifier", game.get("appIdentifier").getAsString());
        JsonObject item = new JsonObject();
        item.addProperty("appIdentifier", game.get("appIdentifier").getAsString());
        item.addProperty("versionCode", game.get("versionCode").getAsInt());
        a.add("item", item);
        BigDecimal price = price(game);
        JsonObject p = new JsonObject();
        p.addProperty("amount", price.toPlainString());
        p.addProperty("currency", currency());
        p.addProperty("businessModel", price.signum() > 0 ? "DOWNLOAD_TO_OWN" : "DOWNLOAD_TO_OWN_FREEMIUM");
        JsonArray prices = new JsonArray();
        prices.add(p);
        a.add("prices", prices);
        String icon = host() + "/img/game/" + id + "/icon/{width}x{height}.{suffix}";
        a.addProperty("imageUrl", icon);
        a.addProperty("defaultImageTemplateUrl", icon);
        JsonArray artworks = new JsonArray();
        artworks.add(artwork(id, "BANNER", null, 1024, 512, null));
        artworks.add(artwork(id, "SCREENSHOT", null, 640, 360, null));
        artworks.add(artwork(id, "SCREENSHOT", null, 360, 640, null));
        artworks.add(artwork(id, "VIDEO_TRAILER", "Video Trailer Landscape", 1280, 720, "trailer"));
        artworks.add(artwork(id, "VIDEO_GAMEPLAY", "Video Gameplay Square", 720, 720, "gameplay"));
        a.add("additionalArtworks", artworks);
        a.addProperty("binarySize", game.has("binarySize") ? game.get("binarySize").getAsString() : String.valueOf(data.num("downloadSizeBytes", 65536)));
        a.addProperty("contentRating", game.has("contentRating") ? game.get("contentRating").getAsString() : "0");
        double[] r = rating(game);
        a.addProperty("ratingAverage", String.format(Locale.ROOT, "%.1f", r[0]));
        a.addProperty("ratingCount", String.valueOf((long) r[1]));
        a.addProperty("likesCount", likes(id));
        a.addProperty("isAvailable", true);
        if (user != null && user.ratings.containsKey(id)) {
            JsonObject rating = new JsonObject();
            rating.addProperty("givenScore", String.valueOf(user.ratings.get(id)));
            a.add("userRating", rating);
        }
        return a;
    }

    /**
     * A game's gameplay video as the video cells and the offline download read it: a numeric id of its own ("4" and
     * the game's id), FULL_LENGTH_VIDEO (a video the user may watch and keep), its length in seconds, the game's
     * banner as its thumbnail, drmTTM, whose presence the download action requires (the stand-in's media carry
     * no DRM), and the click that its cell handles: the game's details.
     */
    JsonObject video(JsonObject game) {
        String gameId = game.get("id").getAsString();
        JsonObject v = new JsonObject();
        v.addProperty("id", "4" + gameId);
        v.addProperty("title", game.get("title").getAsString() + " gameplay");
        v.addProperty("contentType", "FULL_LENGTH_VIDEO");
        v.addProperty("duration", String.valueOf(data.num("videoSeconds", 95)));
        v.addProperty("drmTTM", String.valueOf(data.num("drmTTMHours", 48)));
        JsonArray artworks = new JsonArray();
        artworks.add(artwork(gameId, "BANNER", null, 1024, 512, null));
        v.add("additionalArtworks", artworks);
        v.addProperty("clickUrl", "structureref://android-root-new-design_game-details?id=" + gameId);
        return v;
    }

    /** The game whose gameplay video has this id, or null. */
    JsonObject gameOfVideo(String videoId) {
        return videoId != null && videoId.startsWith("4") ? data.games.get(videoId.substring(1)) : null;
    }

    // ---------------------------------------------------------------- subscription types and subscriptions

    JsonObject type(JsonObject t, String lang) {
        String l = lang == null ? data.str("defaultLanguage", "en") : lang;
        JsonObject o = new JsonObject();
        o.addProperty("id", t.get("id").getAsString());
        o.addProperty("name", localized(t, "names", l));
        o.addProperty("description", localized(t, "descriptions", l));
        o.addProperty("typeCategory", t.get("typeCategory").getAsString());
        o.add("contentTypes", t.get("contentTypes").deepCopy());
        o.add("businessModels", t.get("businessModels").deepCopy());
        JsonObject price = new JsonObject();
        price.addProperty("amount", t.get("price").getAsString());
        price.addProperty("currency", currency());
        o.add("price", price);
        o.add("subscriptionTypePrice", price.deepCopy());
        o.addProperty("amount", t.get("price").getAsString());
        o.addProperty("currency", currency());
        o.addProperty("durationValue", t.get("durationValue").getAsInt());
        o.addProperty("durationUnit", t.get("durationUnit").getAsString());
        if (t.has("trialDays") && t.get("trialDays").getAsInt() > 0) {
            o.addProperty("maxTrialDuration", t.get("trialDays").getAsInt());
        }
        o.addProperty("purchasable", !t.has("purchasable") || t.get("purchasable").getAsBoolean());
        JsonArray attributes = new JsonArray();
        attribute(attributes, "payment_platform", t.has("paymentPlatform") ? t.get("paymentPlatform").getAsString() : "api");
        attribute(attributes, "name_" + l, localized(t, "names", l));
        attribute(attributes, "description_" + l, localized(t, "descriptions", l));
        attribute(attributes, "durationUnit_" + l, localized(t, "durationUnits", l));
        attribute(attributes, "currency_" + l, currency());
        StringBuilder types = new StringBuilder();
        t.getAsJsonArray("contentTypes").forEach(c -> types.append(types.length() > 0 ? "," : "").append(c.getAsString()));
        attribute(attributes, "CONTENT_TYPES", types.toString());
        o.add("attributes", attributes);
        return o;
    }

    private String localized(JsonObject t, String key, String lang) {
        JsonObject m = t.getAsJsonObject(key);
        JsonElement v = m.has(lang) ? m.get(lang) : m.get(data.str("defaultLanguage", "en"));
        return v == null ? "" : v.getAsString();
    }

    private static void attribute(JsonArray into, String key, String value) {
        JsonObject a = new JsonObject();
        a.addProperty("key", key);
        a.addProperty("value", value);
        into.add(a);
    }

    boolean covers(JsonObject type, String contentType) {
        for (JsonElement c : type.getAsJsonArray("contentTypes")) {
            if (c.getAsString().equals(contentType)) {
                return true;
            }
        }
        return false;
    }

    Sub addSubscription(Account a, String typeId, boolean trial) {
        JsonObject t = data.subscriptionTypes.get(typeId);
        Sub s = new Sub();
        s.id = nextId();
        s.typeId = typeId;
        long now = System.currentTimeMillis();
        s.created = date(now);
        long days = trial ? t.get("trialDays").getAsLong() : t.get("durationValue").getAsLong() * ("MONTH".equals(t.get("durationUnit").getAsString()) ? 30 : 7);
        s.endDate = date(now + days * 86_400_000L);
        s.paymentStatus = trial ? "TRIAL" : "CAPTURED";
        if ("CONTINGENT".equals(t.get("typeCategory").getAsString())) {
            for (JsonElement c : t.getAsJsonArray("contentTypes")) {
                s.credits.put(c.getAsString(), t.get("credits").getAsInt());
            }
        }
        a.subscriptions.add(s);
        a.trialsUsed.add(typeId);
        return s;
    }

    Sub subscription(Account a, String id) {
        for (Sub s : a.subscriptions) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }

    JsonObject subscriptionJson(Sub s, String lang) {
        JsonObject t = data.subscriptionTypes.get(s.typeId);
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("typeId", s.typeId);
        o.addProperty("subscriptionTypeId", s.typeId);
        o.addProperty("active", s.active);
        o.addProperty("canceled", s.canceled);
        o.addProperty("taggedForCancellation", s.tagged);
        o.addProperty("state", s.state);
        o.addProperty("status", s.state);
        if ("TRIAL".equals(s.paymentStatus)) {
            o.addProperty("trialEndDate", s.endDate);
        }
        if (s.tagged) {
            o.addProperty("subState", "TAGGED_FOR_CANCEL");
        }
        o.addProperty("paymentStatus", s.paymentStatus);
        o.addProperty("created", s.created);
        o.addProperty("startDate", s.created);
        o.addProperty("endDate", s.endDate);
        if (s.platform != null) {
            o.addProperty("platform-Type", s.platform);
        }
        JsonObject price = new JsonObject();
        price.addProperty("amount", t.get("price").getAsString());
        price.addProperty("currency", currency());
        o.add("price", price);
        o.add("subscriptionType", type(t, lang));
        if (!s.credits.isEmpty()) {
            JsonArray contingents = new JsonArray();
            for (Map.Entry<String, Integer> c : s.credits.entrySet()) {
                JsonObject co = new JsonObject();
                JsonArray types = new JsonArray();
                types.add(c.getKey());
                co.add("contentTypes", types);
                co.addProperty("amount", String.valueOf(c.getValue()));
                contingents.add(co);
            }
            o.add("contingents", contingents);
        }
        return o;
    }

    /** An active flat-rate (STANDARD) subscription of the user that covers the content type. */
    Sub flatRate(Account a, String contentType) {
        for (Sub s : a.subscriptions) {
            JsonObject t = data.subscriptionTypes.get(s.typeId);
            if (s.active && "STANDARD".equals(t.get("typeCategory").getAsString()) && covers(t, contentType)) {
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- wallet and transactions

    Owned own(Account a, String articleId, String businessModel, String subscriptionId) {
        Owned o = a.wallet.get(articleId);
        if (o == null) {
            o = new Owned();
            o.walletId = nextId();
            o.articleId = articleId;
            o.date = date(System.currentTimeMillis());
            a.wallet.put(articleId, o);
        }
        o.businessModel = businessModel;
        o.subscriptionId = subscriptionId;
        return o;
    }

    /** A licence from a subscription is valid only while that subscription is active. */
    boolean licenceValid(Account a, Owned o) {
        if (o.subscriptionId == null) {
            return true;
        }
        Sub s = subscription(a, o.subscriptionId);
        return s != null && (s.active || o.businessModel.equals("SUBSCRIPTION_CONTINGENT"));
    }

    JsonObject walletItem(Account a, Owned o, String lang) {
        JsonObject game = data.games.get(o.articleId);
        JsonObject w = new JsonObject();
        w.addProperty("id", o.walletId);
        w.addProperty("articleId", o.articleId);
        w.addProperty("purchaseDate", o.date);
        w.addProperty("businessModel", o.businessModel);
        JsonObject article = article(game, lang, a);
        w.add("item", article.get("item").deepCopy());
        w.add("article", article);
        w.add("attributes", new JsonArray());
        JsonArray licences = new JsonArray();
        JsonObject l = new JsonObject();
        l.addProperty("valid", licenceValid(a, o));
        l.addProperty("businessModel", o.businessModel);
        if (o.subscriptionId != null) {
            l.addProperty("subscriptionId", o.subscriptionId);
        }
        licences.add(l);
        w.add("validLicenses", licences);
        return w;
    }

    void transaction(Account a, String type, BigDecimal amount, String articleId, String typeId, String title) {
        JsonObject t = new JsonObject();
        t.addProperty("id", nextId());
        t.addProperty("transactionType", type);
        t.addProperty("transactionDate", date(System.currentTimeMillis()));
        JsonObject price = new JsonObject();
        price.addProperty("amount", amount.toPlainString());
        price.addProperty("currency", currency());
        t.add("price", price);
        if (articleId != null) {
            t.addProperty("articleId", articleId);
        }
        if (typeId != null) {
            t.addProperty("subscriptionTypeId", typeId);
        }
        t.addProperty("description", title);
        a.transactions.add(0, t);
    }

    /** purchase: how the article can be bought; consume: the user's subscriptions with credits for it. */
    JsonObject purchaseOptions(JsonObject game, Account a) {
        String id = game.get("id").getAsString();
        String contentType = game.get("contentType").getAsString();
        JsonObject o = new JsonObject();
        JsonArray purchase = new JsonArray();
        JsonObject p = new JsonObject();
        BigDecimal price = price(game);
        p.addProperty("type", price.signum() > 0 ? "DTO" : "FREE");
        p.addProperty("businessModel", price.signum() > 0 ? "DOWNLOAD_TO_OWN" : "DOWNLOAD_TO_OWN_FREEMIUM");
        p.addProperty("purchaseIdentifier", id);
        p.addProperty("amount", price.toPlainString());
        p.addProperty("currency", currency());
        purchase.add(p);
        o.add("purchase", purchase);
        JsonArray consume = new JsonArray();
        if (a != null) {
            for (Sub s : a.subscriptions) {
                Integer credits = s.credits.get(contentType);
                if (s.active && credits != null && credits != 0) {
                    JsonObject c = new JsonObject();
                    c.addProperty("type", "SUBSCRIPTION");
                    c.addProperty("businessModel", "SUBSCRIPTION_CONTINGENT");
                    c.addProperty("purchaseIdentifier", s.id);
                    c.addProperty("amount", String.valueOf(credits));
                    consume.add(c);
                }
            }
        }
        o.add("consume", consume);
        return o;
    }

    static JsonObject error(String field, String code) {
        JsonObject o = new JsonObject();
        o.add(field, new JsonPrimitive(code));
        return o;
    }
}
