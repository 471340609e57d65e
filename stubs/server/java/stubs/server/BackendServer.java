// Stand-in for the app's backend (test/dev only): an HTTP server on 127.0.0.1 that answers the endpoints the app calls.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every service of the app's API config is served from the root of one host, so the config gives each service the
 * base URL http://127.0.0.1:PORT/ (lcm: "http://127.0.0.1:PORT" with pathPrefix "/"). Answers are computed from the
 * data files and the state kept while the server runs. Start: {@code java stubs.server.BackendServer [port] [dataDir]}.
 */
public final class BackendServer {
    /**
     * Port that main uses when no argument is given; a test can pass 0 to start instead to get any
     * free port.
     */
    public static final int DEFAULT_PORT = 8089;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /**
     * Where a web dialog redirects when its redirect or redirectUrl query parameter is missing or
     * blank (see target).
     */
    private static final String DEFAULT_REDIRECT = "https://app.example/nitro";

    /**
     * What authorize demands before a route's handler runs: NONE checks nothing, GATEWAY checks
     * the X-MM-GATEWAY-KEY header, TOKEN needs any valid bearer token (client or user), and USER
     * needs a bearer token bound to an account.
     */
    private enum Auth { NONE, GATEWAY, TOKEN, USER }

    /**
     * The work of one route. It runs inside dispatch while the state lock is held; exchange turns
     * what it throws into a 400 or 500 answer.
     */
    private interface Handler {
        Resp handle(Req r) throws Exception;
    }

    /**
     * A path template compiled to a regular expression; dispatch tries the routes in the order
     * routes() added them and takes the first whose path and method both match.
     */
    private static final class Route {
        final String method;
        final Pattern pattern;
        /**
         * Placeholder names in template order; group i+1 of pattern holds the value of
         * names.get(i).
         */
        final List<String> names = new ArrayList<>();
        final Auth auth;
        final Handler handler;

        Route(String method, String template, Auth auth, Handler handler) {
            this.method = method;
            this.auth = auth;
            this.handler = handler;
            // "{name}" matches one path segment and "{name*}" the rest of the path, slashes
            // included. For example, "/user/validatePin/{pin}/token/{genericToken}" becomes the
            // quoted "/user/validatePin/", then ([^/]+), the quoted "/token/" and ([^/]+), with
            // names [pin, genericToken].
            Matcher m = Pattern.compile("\\{(\\w+)(\\*?)}").matcher(template);
            StringBuilder regex = new StringBuilder();
            int last = 0;
            while (m.find()) {
                // The literal text between placeholders is quoted, so characters such as "." or
                // "?" in a template match only themselves.
                regex.append(Pattern.quote(template.substring(last, m.start())));
                regex.append(m.group(2).isEmpty() ? "([^/]+)" : "(.+)");
                names.add(m.group(1));
                last = m.end();
            }
            // The text after the last placeholder (the whole template when there is none) closes
            // the expression; dispatch uses matches(), so the pattern must cover the whole path.
            regex.append(Pattern.quote(template.substring(last)));
            pattern = Pattern.compile(regex.toString());
        }
    }

    /**
     * One request as the handlers see it, filled by dispatch and authorize; webSubscribe also
     * builds one by hand to reuse purchaseSubscription.
     */
    private static final class Req {
        String method, path;
        /**
         * Path placeholder values by name, already URL-decoded.
         */
        final Map<String, String> p = new HashMap<>();
        /**
         * Query parameters followed by the fields of a form-encoded body. Each name keeps every
         * value in arrival order, so q(name) prefers the query string over the form.
         */
        final Map<String, List<String>> q = new LinkedHashMap<>();
        Map<String, List<String>> headers;
        String body, lang;
        /**
         * Set by authorize from the bearer token: session is null without a valid token, and user
         * is null for a client token.
         */
        State.Session session;
        State.Account user;

        /**
         * First value of a query or form parameter, or null when absent; "?a" and "?a=" both give
         * "".
         */
        String q(String name) {
            List<String> v = q.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /**
         * Header lookup that ignores case and returns the first value only; headers must be set,
         * which dispatch does from the exchange.
         */
        String header(String name) {
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                if (h.getKey() != null && h.getKey().equalsIgnoreCase(name) && !h.getValue().isEmpty()) {
                    return h.getValue().get(0);
                }
            }
            return null;
        }

        /**
         * Parses the body anew on each call, so every field call parses again. A blank body, or a
         * JSON value that is not an object, gives an empty object. Text that isn't JSON throws a
         * parse exception, which exchange answers with 400.
         */
        JsonObject json() {
            if (body == null || body.isBlank()) {
                return new JsonObject();
            }
            JsonElement e = JsonParser.parseString(body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /**
         * A top-level field of the JSON body as a string. An absent field and JSON null both give
         * null; a number comes back as its text, so {"score": 4} gives "4".
         */
        String field(String name) {
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }
    }

    /**
     * An answer before it is written: exchange copies headers, sets Content-Type from type last,
     * and sends body, throttled by rate.
     */
    private static final class Resp {
        int status;
        String type;
        byte[] body;
        /** Bytes per second at which the body is sent; 0: at once. */
        int rate;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp json(int status, Object value) {
            Resp r = new Resp();
            r.status = status;
            r.type = "application/json; charset=utf-8";
            // A JsonElement is written as that tree, anything else through Gson's reflection; both
            // are written as UTF-8 with nulls kept.
            r.body = (value instanceof JsonElement ? GSON.toJson((JsonElement) value) : GSON.toJson(value)).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Resp ok(Object value) {
            return json(200, value);
        }

        /**
         * Error answers carry the code in the object State.error builds, for example 404 with
         * "ARTICLE_NOT_FOUND".
         */
        static Resp error(int status, String code) {
            return json(status, State.error("error", code));
        }

        static Resp bytes(int status, String type, byte[] body) {
            Resp r = new Resp();
            r.status = status;
            r.type = type;
            r.body = body;
            return r;
        }

        static Resp html(String html) {
            return bytes(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * A 302 with an empty body: exchange then sends no body at all, only the Location header.
         */
        static Resp redirect(String location) {
            Resp r = bytes(302, "text/plain", new byte[0]);
            r.headers.put("Location", location);
            return r;
        }
    }

    /**
     * The constructor must fill these in this order, because State reads data and Structures reads
     * state.
     */
    private final Data data;
    private final State state;
    private final Structures structures;
    /**
     * Filled once by routes() in the constructor and only read afterwards, so handler threads
     * share it without locking.
     */
    private final List<Route> routes = new ArrayList<>();
    /** Client configuration values set by the back office over those of the config structure's file. */
    private final JsonObject clientConfiguration = new JsonObject();
    /**
     * Set by start and cleared by stop; port and baseUrl need it to be set.
     */
    private HttpServer server;
    /**
     * volatile because a test thread sets it while handler threads read it in serveFile.
     */
    private volatile int fileRate;
    /**
     * serveFile appends to this on handler threads and fileRequests copies it on the test thread;
     * the synchronized wrapper keeps the two consistent.
     */
    private final List<String> fileRequests = java.util.Collections.synchronizedList(new ArrayList<>());

    /** Data from the directory {@code dataDir}. */
    public BackendServer(Path dataDir) {
        this(new Data(dataDir, null));
    }

    /** Data from class path resources below {@code resourcePrefix} (e.g. "" when stubs/server/data is a resource root). */
    public BackendServer(String resourcePrefix) {
        this(new Data(null, resourcePrefix));
    }

    /** Data from the directory named by the system property stubs.server.data, else ./stubs/server/data, else the class path root. */
    public BackendServer() {
        this(defaultData());
    }

    /**
     * Every public constructor ends here; routes() runs last, so every handler finds data, state
     * and structures set.
     */
    private BackendServer(Data data) {
        this.data = data;
        this.state = new State(data);
        this.structures = new Structures(state);
        routes();
    }

    private static Data defaultData() {
        // The relative default resolves against the process's working directory. If that is not a
        // directory, the data comes from class path resources at the root.
        Path dir = Paths.get(System.getProperty("stubs.server.data", "stubs/server/data"));
        return Files.isDirectory(dir) ? new Data(dir, null) : new Data(null, "");
    }

    public static void main(String[] args) throws IOException {
        // The arguments are an optional port, then an optional data directory; a port that isn't a
        // number stops with NumberFormatException.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer s = args.length > 1 ? new BackendServer(Paths.get(args[1])) : new BackendServer();
        s.start(port);
        System.out.println("Backend stand-in listening on " + s.baseUrl());
    }

    // ---------------------------------------------------------------- API for tests

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public synchronized BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        // Up to eight exchanges are read in parallel, but dispatch still runs their handlers one
        // at a time under the state lock. Throttled file bodies are written after dispatch
        // returns, outside that lock, so a slow download does not hold up other calls.
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        // state.base feeds the URLs that answers carry (APK, delivery, video and play links), so
        // it must name the port actually bound; it isn't set before start.
        state.base = baseUrl();
        return this;
    }

    public int port() {
        // Throws NullPointerException before start or after stop, since server is null then.
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized void stop() {
        if (server != null) {
            // With delay 0, running exchanges are not waited for; shutting down the executor then
            // interrupts its threads, which ends a throttled send in sleep with an IOException.
            server.stop(0);
            ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
            // Clearing server lets a later start bind again on the same instance, and it stops a
            // second stop from acting.
            server = null;
        }
    }

    /** Lets every access token run out, so the next call answers 401 and the app refreshes its token. */
    public void expireTokens() {
        // The test methods take the state lock because handlers run under it in dispatch, so a
        // change never lands halfway through a request.
        synchronized (state) {
            state.sessions.values().forEach(s -> s.expiresAt = 0);
        }
    }

    /** The phone number that auto-login finds on the "mobile network"; null: auto-login is not possible. */
    public void setNetworkMsisdn(String msisdn) {
        synchronized (state) {
            // null makes autologin answer 403 AUTOLOGIN_NOT_POSSIBLE; a number that has no account
            // does the same.
            state.networkMsisdn = msisdn;
        }
    }

    /** Publishes a release of the app, as the store's back office would: appVersionCheck offers it to older versions. */
    public void publishAppRelease(String identifier, int versionCode, boolean forceUpdate) {
        publishAppRelease(identifier, versionCode, forceUpdate, "binaryDownload");
    }

    /** urlType: how the app gets the release, "binaryDownload" (the APK from the server), "link" (opened) or "appStore". */
    public void publishAppRelease(String identifier, int versionCode, boolean forceUpdate, String urlType) {
        synchronized (state) {
            // Every entry with this identifier is changed, and nothing changes when none matches.
            // latestVersionCode also fixes the only APK name downloadApp accepts:
            // "identifier-versionCode.apk".
            for (JsonElement e : data.array("apps")) {
                if (e.getAsJsonObject().get("identifier").getAsString().equals(identifier)) {
                    e.getAsJsonObject().addProperty("latestVersionCode", versionCode);
                    e.getAsJsonObject().addProperty("forceUpdate", forceUpdate);
                    e.getAsJsonObject().addProperty("urlType", urlType);
                }
            }
        }
    }

    /** Sets a value of the client configuration (the config structure's customProperties), as the back office would. */
    public void setClientConfiguration(String key, JsonElement value) {
        synchronized (state) {
            // add replaces an earlier value under the same key; structure() lays these values over
            // the customProperties of the android-config answer.
            clientConfiguration.add(key, value);
        }
    }

    /** Sets where a subscription type is paid ("api", "in_app"), as the back office would. */
    public void setPaymentPlatform(String subscriptionTypeId, String platform) {
        synchronized (state) {
            // The type id must be a key of data.subscriptionTypes.
            data.subscriptionTypes.get(subscriptionTypeId).addProperty("paymentPlatform", platform);
        }
    }

    /** Records a store purchase, as the store would, so that subscription/verify accepts it. */
    public void registerStorePurchase(String orderId, String purchaseToken, String subscriptionTypeId) {
        synchronized (state) {
            // The key joins the three values with "|" exactly as verifyInApp rebuilds it from the
            // request fields, so all three must match, for example "o1|t1|basic".
            state.storePurchases.add(orderId + "|" + purchaseToken + "|" + subscriptionTypeId);
        }
    }

    /** Puts an article into the user's wallet, as a purchase would. */
    public void addToWallet(String msisdn, String articleId) {
        synchronized (state) {
            // Records ownership as DOWNLOAD_TO_OWN with no subscription id, as buy does for a paid
            // article; the phone number must belong to an account.
            state.own(state.accounts.get(msisdn), articleId, "DOWNLOAD_TO_OWN", null);
        }
    }

    /** Sets the balance of the user's account, as a top-up or spending elsewhere would. */
    public void setBalance(String msisdn, String balance) {
        synchronized (state) {
            // The text must be a valid BigDecimal, such as "4.99", or NumberFormatException is
            // thrown.
            state.accounts.get(msisdn).balance = new BigDecimal(balance);
        }
    }

    /** The user's subscriptions, each as "typeId state" (state TAGGED_FOR_CANCEL while cancelled to the period's end). */
    public List<String> subscriptions(String msisdn) {
        synchronized (state) {
            List<String> out = new ArrayList<>();
            // A tagged subscription shows TAGGED_FOR_CANCEL whatever its state field holds.
            state.accounts.get(msisdn).subscriptions.forEach(s -> out.add(s.typeId + " " + (s.tagged ? "TAGGED_FOR_CANCEL" : s.state)));
            return out;
        }
    }

    /** The PIN that the last SMS to this phone number carried, or null. */
    public String lastPin(String msisdn) {
        synchronized (state) {
            // Also null when no PIN has been sent to this number yet.
            return state.lastPins.get(msisdn);
        }
    }

    /** Ends every session on the server side, refresh tokens included (as a password change would). */
    public void endSessions() {
        synchronized (state) {
            // Iterates over a copy, so that end can change the session map during the loop.
            new ArrayList<>(state.sessions.values()).forEach(state::end);
        }
    }

    /** Registers a device of the user's other than this one, as signing in on another phone would. */
    public void addDevice(String msisdn, String uuid) {
        synchronized (state) {
            // The device is stored with an empty device id, as registerDevice does for a request
            // without deviceId, and it counts toward maxDevices.
            state.accounts.get(msisdn).devices.put(uuid, "");
        }
    }

    /** The registration ids of the user's devices. */
    public List<String> devices(String msisdn) {
        synchronized (state) {
            return new ArrayList<>(state.accounts.get(msisdn).devices.keySet());
        }
    }

    /** The ids of the games that the user with this phone number likes. */
    public List<String> likes(String msisdn) {
        synchronized (state) {
            return new ArrayList<>(state.accounts.get(msisdn).likes);
        }
    }

    /** The addresses signed up for the newsletter. */
    public List<String> newsletterAddresses() {
        synchronized (state) {
            List<String> addresses = new ArrayList<>();
            // Each sign-up is the stored request body; only its address field is read here.
            state.newsletterSignUps.forEach(s -> addresses.add(s.get("address").getAsString()));
            return addresses;
        }
    }

    /** The user's stored data value under this key (as the app sent it), or null. */
    public String userData(String msisdn, String key) {
        synchronized (state) {
            JsonElement v = state.accounts.get(msisdn).userData.get(key);
            // A primitive comes back as its text, and an object or array as its JSON text, such as
            // {"level":3}.
            return v == null || v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString();
        }
    }

    /** Sets the user's data value under this key, as an earlier session of the user would have. */
    public void putUserData(String msisdn, String key, String value) {
        synchronized (state) {
            // The value is stored as a JSON string, so GET /api/userdata/{key} later answers "3"
            // rather than 3.
            state.accounts.get(msisdn).userData.put(key, new JsonPrimitive(value));
        }
    }

    /** Sends files (APKs, videos) at this many bytes per second, as a slow network would; 0: at once. */
    public void setFileRate(int bytesPerSecond) {
        // Applies to every response that serveFile builds from then on.
        fileRate = bytesPerSecond;
    }

    /** The file requests so far, each as the file name and its Range header, if any ("1001.apk bytes=512-"). */
    public List<String> fileRequests() {
        return new ArrayList<>(fileRequests);
    }

    /**
     * Restores the thread's interrupt flag and ends the send with an IOException, which stops the
     * body write in exchange.
     */
    private static void sleep(long millis) throws IOException {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    /** The streaming usage in seconds reported for the ticket so far; -1 before any report. */
    public long streamingUsage(String ticket) {
        synchronized (state) {
            JsonObject record = state.streamingTickets.get(ticket);
            // The record gets usageDuration only with reportStreaming's first report.
            return record == null || !record.has("usageDuration") ? -1 : record.get("usageDuration").getAsLong();
        }
    }

    /** The articles in the user's library (favourites). */
    public List<String> library(String msisdn) {
        synchronized (state) {
            return new ArrayList<>(state.accounts.get(msisdn).library);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        // Wraps dispatch so that every request gets an answer, with failures to convert input
        // counted as a bad request.
        Resp resp;
        try {
            resp = dispatch(ex);
        } catch (com.google.gson.JsonParseException | IllegalStateException | NumberFormatException e) {
            resp = Resp.error(400, "MALFORMED_REQUEST");
        } catch (Exception e) {
            e.printStackTrace();
            resp = Resp.error(500, "INTERNAL_SERVER_ERROR");
        }
        // Handler headers go first and Content-Type after them, so the type always comes from
        // resp.type.
        resp.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        ex.getResponseHeaders().set("Content-Type", resp.type);
        // Passing -1 as the length tells HttpServer there is no body; HEAD answers keep their
        // status and headers but send no body.
        boolean empty = resp.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
        // one exchange per connection: a client never keeps a connection that a stopped server left behind
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(resp.status, empty ? -1 : resp.body.length);
        if (!empty) {
            try (OutputStream out = ex.getResponseBody()) {
                // With a rate, the body goes out in chunks of a tenth of the rate every 100 ms:
                // rate 10000 gives 1000-byte chunks, ten per second. A rate below 10 still sends
                // one byte per step. Without a rate, a single chunk the size of the body sends it
                // at once.
                int step = resp.rate > 0 ? Math.max(1, resp.rate / 10) : Math.max(1, resp.body.length);
                for (int i = 0; i < resp.body.length; i += step) {
                    out.write(resp.body, i, Math.min(step, resp.body.length - i));
                    if (resp.rate > 0) {
                        // Flushing each chunk makes the client receive it before the pause, not
                        // when a buffer fills.
                        out.flush();
                        sleep(100);
                    }
                }
            }
        }
        // Closing after each answer matches the Connection: close header set above.
        ex.close();
    }

    private Resp dispatch(HttpExchange ex) throws Exception {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        // The raw path stays percent-encoded here, so an encoded "/" inside a placeholder does not
        // split segments; it is decoded later with the other parameters. Runs of slashes collapse:
        // a base URL ending in "/" plus "/user/data" gives "//user/data", which becomes
        // "/user/data".
        r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        r.headers = ex.getRequestHeaders();
        parseQuery(ex.getRequestURI().getRawQuery(), r.q);
        // The body is read in full even when no route matches.
        r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String contentType = r.header("Content-Type");
        // A form body adds its fields to q after those of the query string, so authToken and the
        // web dialogs read posted fields the same way as query ones.
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(r.body, r.q);
        }
        // Remembers whether some route had this path, to tell 405 (wrong method) from 404.
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(r.method)) {
                continue;
            }
            for (int i = 0; i < route.names.size(); i++) {
                // "+" becomes "%2B" first, so URLDecoder keeps a plus in a path segment: "12+3"
                // stays "12+3" rather than "12 3". "%20" still becomes a space.
                r.p.put(route.names.get(i), URLDecoder.decode(m.group(i + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
            }
            // authorize and the handler run under the state lock, so requests see and change state
            // one at a time.
            synchronized (state) {
                Resp denied = authorize(route.auth, r);
                return denied != null ? denied : route.handler.handle(r);
            }
        }
        return Resp.error(pathKnown ? 405 : 404, pathKnown ? "METHOD_NOT_ALLOWED" : "NOT_FOUND");
    }

    /**
     * Splits on "&" and then on the first "=". Empty pairs are skipped, a name without "=" gets
     * "", repeated names collect all their values, and "+" decodes to a space. For example,
     * "a=1&&b&a=x+y" gives a=[1, "x y"] and b=[""].
     */
    private static void parseQuery(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    /** 401 for a missing, unknown or expired token (the app then refreshes it), 403 for a client token where a user is needed. */
    private Resp authorize(Auth auth, Req r) {
        String authorization = r.header("Authorization");
        // "Bearer " is matched ignoring case and the rest is trimmed; any other scheme counts as
        // no token.
        String token = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7) ? authorization.substring(7).trim() : null;
        r.session = state.valid(token);
        r.user = r.session != null ? r.session.user : null;
        // Taken from the lang query parameter, else the x-locale header, and cut to two lower-case
        // letters: "de-AT" gives "de". A shorter or missing value falls back to defaultLanguage,
        // or "en" without it. This runs for every route, NONE included.
        String locale = r.q("lang") != null ? r.q("lang") : r.header("x-locale");
        r.lang = locale != null && locale.length() >= 2 ? locale.substring(0, 2).toLowerCase(Locale.ROOT) : data.str("defaultLanguage", "en");
        switch (auth) {
            case GATEWAY:
                // A missing header fails this comparison and gets 403.
                return data.str("gatewayKey", "").equals(r.header("X-MM-GATEWAY-KEY")) ? null : Resp.error(403, "INVALID_GATEWAY_KEY");
            case TOKEN:
                return r.session == null ? Resp.error(401, "invalid_token") : null;
            case USER:
                // The session is checked before the user, so an expired user token gives 401 while
                // a live client token gives 403.
                return r.session == null ? Resp.error(401, "invalid_token") : r.user == null ? Resp.error(403, "USER_TOKEN_REQUIRED") : null;
            default:
                return null;
        }
    }

    private void route(String method, String template, Auth auth, Handler handler) {
        // The order of registration is the order of matching (see dispatch).
        routes.add(new Route(method, template, auth, handler));
    }

    // ---------------------------------------------------------------- routes

    /** Merges the request's fields into the user's data (lcm's user/data and the gateway's api/userdata alike). */
    private Resp putUserData(Req r) {
        // Top-level fields replace the values under the same keys and leave other keys alone:
        // {"a":1} over {"a":0,"b":2} gives {"a":1,"b":2}. The answer is the whole merged map.
        r.json().entrySet().forEach(e -> r.user.userData.put(e.getKey(), e.getValue()));
        return Resp.ok(userData(r.user));
    }

    /**
     * Templates that could match the same path differ in segment count or method. GET
     * /api/passcode/{code} needs one more segment than GET /api/passcode, and /download/{file}
     * cannot match /download/app/x.apk because {file} excludes "/".
     */
    private void routes() {
        // police
        route("POST", "/auth/token", Auth.NONE, this::authToken);
        // Auth.TOKEN here and on most read routes, so a client token without a user is enough.
        route("GET", "/appVersionCheck", Auth.TOKEN, this::appVersionCheck);
        // structure
        route("GET", "/structure/{name*}", Auth.TOKEN, this::structure);
        // lcm / lcmWeb
        route("GET", "/user/data", Auth.USER, r -> Resp.ok(userData(r.user)));
        route("PUT", "/user/data", Auth.USER, this::putUserData);
        route("GET", "/user/info", Auth.USER, r -> Resp.ok(userInfo(r.user)));
        route("POST", "/user/sendPin/{msisdn}", Auth.TOKEN, this::sendPin);
        route("GET", "/user/validatePin/{pin}/token/{genericToken}", Auth.TOKEN, this::validatePin);
        route("GET", "/user/autologin/{accessToken}", Auth.NONE, this::autologin);
        route("GET", "/subscription/type", Auth.TOKEN, this::subscriptionTypes);
        route("GET", "/subscription/type/purchasable", Auth.TOKEN, this::subscriptionTypes);
        route("GET", "/subscription", Auth.USER, this::subscriptions);
        route("POST", "/subscription/verify", Auth.USER, this::verifyInApp);
        route("POST", "/payment/subscription", Auth.USER, r -> purchaseSubscription(r, null));
        route("POST", "/payment/subscription/consumption", Auth.USER, r -> purchaseSubscription(r, r.field("articleId")));
        route("POST", "/payment/article", Auth.USER, this::purchaseArticle);
        route("POST", "/subscription/consumption", Auth.USER, this::consume);
        route("POST", "/payment/subscription/refund/{id}", Auth.USER, this::refund);
        route("PUT", "/subscription/{id}/revert/cancellation", Auth.USER, this::revert);
        route("PUT", "/v1/api/subscription/{id}/revert/cancellation", Auth.USER, this::revert);
        route("POST", "/subscription/{id}/upgrade", Auth.USER, this::upgrade);
        route("DELETE", "/subscription/{id}", Auth.USER, this::cancel);
        // gatewayGames
        route("GET", "/v1/api/flag/{flagType}/{entityType}/{articleId}", Auth.TOKEN,
                r -> Resp.ok(new JsonPrimitive(r.user != null && flags(r.user, r.p.get("flagType")).contains(r.p.get("articleId")))));
        // For flag type "like" (in any case) the id leaves likes; for any other flag type it
        // leaves the library. See flags. The answer is 200 even when the id was absent.
        route("DELETE", "/v1/api/flag/{flagType}/{entityType}/{articleId}", Auth.USER, r -> {
            flags(r.user, r.p.get("flagType")).remove(r.p.get("articleId"));
            return Resp.ok(new JsonObject());
        });
        // Only known game ids can be liked; the entityType segment is not checked.
        route("PUT", "/v1/api/like/{entityType}/{articleId}", Auth.USER, r -> {
            if (!data.games.containsKey(r.p.get("articleId"))) {
                return Resp.error(404, "ARTICLE_NOT_FOUND");
            }
            r.user.likes.add(r.p.get("articleId"));
            return Resp.ok(new JsonObject());
        });
        // With a client token the answer is false, not an error.
        route("GET", "/api/mylibrary/{articleId}", Auth.TOKEN, r -> Resp.ok(new JsonPrimitive(r.user != null && r.user.library.contains(r.p.get("articleId")))));
        // The library takes a game id or the id of a gameplay video that state.gameOfVideo maps to
        // a game.
        route("PUT", "/api/mylibrary", Auth.USER, r -> {
            String id = r.field("articleId");
            if (id == null || (!data.games.containsKey(id) && state.gameOfVideo(id) == null)) {
                return Resp.error(404, "ARTICLE_NOT_FOUND");
            }
            r.user.library.add(id);
            return Resp.ok(new JsonObject());
        });
        // Removing an id that isn't in the library still answers 200.
        route("DELETE", "/api/mylibrary/{articleId}", Auth.USER, r -> {
            r.user.library.remove(r.p.get("articleId"));
            return Resp.ok(new JsonObject());
        });
        route("GET", "/v1/api/content/article/{articleId}/artwork", Auth.TOKEN, this::artworks);
        // The route is guarded by the gateway key; gatewayToken then checks the client id and
        // secret from the query.
        route("POST", "/v0/api/gateway/token/client", Auth.GATEWAY, this::gatewayToken);
        // Auth.NONE because device() itself accepts either the gateway key or a bearer token.
        route("GET", "/v1/api/device", Auth.NONE, this::device);
        route("GET", "/api/userdata", Auth.USER, r -> Resp.ok(userData(r.user)));
        route("PUT", "/api/userdata", Auth.USER, this::putUserData);
        // delivery(r, false) serves GAME articles as a download, and delivery(r, true) below
        // serves ONLINE_GAME articles as a play page.
        route("POST", "/v1/api/delivery/article", Auth.USER, r -> delivery(r, false));
        route("POST", "/v1/api/delivery/online/article", Auth.USER, r -> delivery(r, true));
        route("POST", "/v1/api/voucher/consumption/subscription", Auth.USER, this::voucher);
        route("PUT", "/v1/api/rating", Auth.USER, this::rating);
        route("GET", "/v2/rest/token", Auth.TOKEN, this::tokenDetails);
        // With a client token, r.user is null and the options are built without a user.
        route("GET", "/v1/api/purchase/option/{articleId}", Auth.TOKEN, r -> {
            JsonObject game = data.games.get(r.p.get("articleId"));
            return game == null ? Resp.error(404, "ARTICLE_NOT_FOUND") : Resp.ok(state.purchaseOptions(game, r.user));
        });
        route("GET", "/v1/api/wallet", Auth.USER, r -> {
            JsonArray a = new JsonArray();
            // Wallet entries come in the wallet map's order, each rendered by State.walletItem in
            // the request's language.
            r.user.wallet.values().forEach(o -> a.add(state.walletItem(r.user, o, r.lang)));
            return Resp.ok(a);
        });
        route("GET", "/v1/api/evtetra/get-article", Auth.TOKEN, r -> {
            // The article id comes from the id query parameter, not from the path.
            JsonObject game = r.q("id") == null ? null : data.games.get(r.q("id"));
            return game == null ? Resp.error(404, "ARTICLE_NOT_FOUND") : Resp.ok(state.article(game, r.lang, r.user));
        });
        route("GET", "/v1/api/wallet/walletarticle/article/{articleId}", Auth.TOKEN, r -> {
            // A client token owns nothing, so it gets 404.
            State.Owned o = r.user == null ? null : r.user.wallet.get(r.p.get("articleId"));
            return o == null ? Resp.error(404, "WALLET_ARTICLE_NOT_FOUND") : Resp.ok(state.walletItem(r.user, o, r.lang));
        });
        route("POST", "/newsletter", Auth.TOKEN, this::newsletter);
        // gatewayUserData
        route("GET", "/api/passcode", Auth.USER, r -> r.user.passcode == null ? Resp.error(404, "PASSCODE_NOT_SET") : Resp.ok(obj("passcodeSet", true)));
        route("POST", "/api/passcode", Auth.USER, r -> setPasscode(r, false));
        route("PUT", "/api/passcode", Auth.USER, r -> setPasscode(r, true));
        // Deleting needs no current passcode and succeeds even when none is set.
        route("DELETE", "/api/passcode", Auth.USER, r -> {
            r.user.passcode = null;
            return Resp.ok(new JsonObject());
        });
        route("GET", "/api/passcode/{code}", Auth.USER, r -> r.user.passcode != null && r.user.passcode.equals(r.p.get("code"))
                ? Resp.ok(obj("valid", true)) : Resp.error(403, "PASSCODE_NOT_VALID"));
        // Answers with the account's phone number as the target; nothing is sent.
        route("POST", "/api/passcode/remind", Auth.USER, r -> r.user.passcode == null ? Resp.error(404, "PASSCODE_NOT_SET") : Resp.ok(obj("sentTo", r.user.msisdn)));
        route("GET", "/api/search/history", Auth.USER, this::searchHistory);
        // Queries are trimmed, and a blank or missing one gives 400. Re-entering a query moves it
        // to the front instead of storing it twice (exact, case-sensitive match), so the history
        // runs newest first.
        route("POST", "/api/search/history", Auth.USER, r -> {
            String q = r.field("searchQuery");
            if (q == null || q.isBlank()) {
                return Resp.error(400, "SEARCH_QUERY_EMPTY");
            }
            r.user.searchHistory.remove(q.trim());
            r.user.searchHistory.addFirst(q.trim());
            return Resp.ok(new JsonObject());
        });
        route("GET", "/api/settings/{settingName}", Auth.USER, r -> {
            // A name that was never set gives 404.
            JsonElement v = r.user.settings.get(r.p.get("settingName"));
            return v == null ? Resp.error(404, "SETTING_NOT_FOUND") : Resp.ok(obj("value", v));
        });
        route("PUT", "/api/settings/{settingName}", Auth.USER, r -> {
            // Stores the body's value field when present, else the whole body, and echoes what was
            // stored: {"value":true} stores true, while {"x":1} stores {"x":1}.
            JsonObject body = r.json();
            r.user.settings.put(r.p.get("settingName"), body.has("value") ? body.get("value") : body);
            return Resp.ok(obj("value", r.user.settings.get(r.p.get("settingName"))));
        });
        route("DELETE", "/api/settings/{settingName}", Auth.USER, r -> {
            r.user.settings.remove(r.p.get("settingName"));
            return Resp.ok(new JsonObject());
        });
        route("GET", "/api/userdata/{key}", Auth.USER, r -> {
            JsonElement v = r.user.userData.get(r.p.get("key"));
            return v == null ? Resp.error(404, "USER_DATA_NOT_FOUND") : Resp.ok(obj("key", r.p.get("key"), "value", v));
        });
        // Same storing rule as the settings route: the value field, else the whole body.
        route("PUT", "/api/userdata/{key}", Auth.USER, r -> {
            JsonObject body = r.json();
            r.user.userData.put(r.p.get("key"), body.has("value") ? body.get("value") : body);
            return Resp.ok(obj("key", r.p.get("key"), "value", r.user.userData.get(r.p.get("key"))));
        });
        // registerDevice enforces maxDevices; the DELETE below answers 404 for a uuid that isn't
        // registered.
        route("PUT", "/device-limitation-api-v1/api/deviceregistration/{uuid}", Auth.USER, this::registerDevice);
        route("DELETE", "/device-limitation-api-v1/api/deviceregistration/{uuid}", Auth.USER, r ->
                r.user.devices.remove(r.p.get("uuid")) == null ? Resp.error(404, "DEVICE_NOT_REGISTERED") : Resp.ok(new JsonObject()));
        // gatewayPersonalization
        route("GET", "/v2/rest/user/personalisation", Auth.USER, r -> Resp.ok(obj("userPersonalisationActive", r.user.personalisation)));
        // Boolean.parseBoolean means only "true", in any case, activates; a missing activate
        // parameter switches personalisation off.
        route("PUT", "/v2/rest/user/personalisation", Auth.USER, r -> {
            r.user.personalisation = Boolean.parseBoolean(r.q("activate"));
            return Resp.ok(obj("userPersonalisationActive", r.user.personalisation));
        });
        // Switching off through DELETE also drops the search history and all ratings, which a PUT
        // with activate=false keeps.
        route("DELETE", "/v2/rest/user/personalisation", Auth.USER, r -> {
            r.user.personalisation = false;
            r.user.searchHistory.clear();
            r.user.ratings.clear();
            return Resp.ok(obj("userPersonalisationActive", false));
        });
        // gatewayVideos
        route("POST", "/v2/api/video/streaming", Auth.USER, this::streamingTicket);
        route("POST", "/v2/api/streaming/report/{ticket}", Auth.USER, this::reportStreaming);
        route("DELETE", "/streaming/report/{ticket}", Auth.USER, r ->
                state.streamingTickets.remove(r.p.get("ticket")) == null ? Resp.error(404, "TICKET_NOT_FOUND") : Resp.ok(new JsonObject()));
        // i18n
        route("GET", "/i18next/export/{projectKey}/{platformKey}", Auth.GATEWAY, this::translation);
        // download, images, videos, online play
        route("GET", "/download/app/{file}", Auth.NONE, this::downloadApp);
        route("GET", "/download/{file}", Auth.NONE, this::downloadArticle);
        route("GET", "/img/{kind}/{name}/{size}", Auth.NONE, r -> image(r, null));
        route("GET", "/img/{kind}/{name}/{variant}/{size}", Auth.NONE, r -> image(r, r.p.get("variant")));
        route("GET", "/media/video/{articleId}/{file}", Auth.NONE, this::video);
        route("GET", "/play/{articleId}", Auth.NONE, this::play);
        // web dialogs (lcmWeb)
        for (String m : new String[]{"GET", "POST"}) {
            route(m, "/web/auth/dialog", Auth.NONE, this::webLogin);
            route(m, "/web/auth/logout", Auth.NONE, this::webLogout);
            route(m, "/web/subscribe/dialog", Auth.NONE, this::webSubscribe);
            route(m, "/web/payment/article/dialog", Auth.NONE, this::webPayArticle);
            route(m, "/web/limit/config/dialog", Auth.NONE, this::webLimit);
        }
    }

    /**
     * Builds an object from name/value pairs: null gives JSON null, a JsonElement is added as it
     * is, Boolean and Number stay typed, and anything else becomes its String.valueOf text. For
     * example, obj("n", 2, "ok", true, "id", null) gives {"n":2,"ok":true,"id":null}.
     */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    // ---------------------------------------------------------------- police

    private Resp authToken(Req r) {
        // Each field comes from the JSON body when present there, else from the query or form
        // parameters, which dispatch collects in q.
        JsonObject body = r.json();
        String grant = body.has("grant_type") ? body.get("grant_type").getAsString() : r.q("grant_type");
        String clientId = body.has("client_id") ? body.get("client_id").getAsString() : r.q("client_id");
        String secret = body.has("client_secret") ? body.get("client_secret").getAsString() : r.q("client_secret");
        // Never 401 here: the app's interceptor would answer a 401 from the token call with another token call.
        if (!state.knownClient(clientId, secret)) {
            return Resp.error(400, "invalid_client");
        }
        // The refresh token must map to a session. That session is ended first, and then a new
        // pair is issued for the same account under the client id of this request.
        if ("refresh_token".equals(grant)) {
            String refresh = body.has("refresh_token") ? body.get("refresh_token").getAsString() : r.q("refresh_token");
            State.Session old = refresh == null ? null : state.refreshTokens.get(refresh);
            if (old == null) {
                return Resp.error(400, "invalid_grant");
            }
            state.end(old);
            return Resp.ok(State.tokenAnswer(state.issue(clientId, old.user), data));
        }
        // A client_credentials grant gives a session with no user, which passes TOKEN routes but
        // not USER routes.
        if ("client_credentials".equals(grant)) {
            return Resp.ok(State.tokenAnswer(state.issue(clientId, null), data));
        }
        return Resp.error(400, "unsupported_grant_type");
    }

    /**
     * Only the first app entry with the identifier is used, and an unknown identifier gives 404.
     * With latestVersionCode 12, version 10 gets versionCode "12", the urlType (binaryDownload by
     * default) and a URL ending "/download/app/<identifier>-12.apk"; version 12 or higher gets {}.
     */
    private Resp appVersionCheck(Req r) {
        String identifier = r.q("identifier");
        for (JsonElement e : data.array("apps")) {
            JsonObject app = e.getAsJsonObject();
            if (!app.get("identifier").getAsString().equals(identifier)) {
                continue;
            }
            int latest = app.get("latestVersionCode").getAsInt();
            // A missing version counts as 0, so any release with a positive version code is
            // offered.
            int version = r.q("version") == null ? 0 : Integer.parseInt(r.q("version"));
            if (version >= latest) {
                return Resp.ok(new JsonObject());
            }
            return Resp.ok(obj("versionCode", String.valueOf(latest),
                    "forceUpdate", app.has("forceUpdate") && app.get("forceUpdate").getAsBoolean(),
                    "urlType", app.has("urlType") ? app.get("urlType").getAsString() : "binaryDownload",
                    "url", state.base + "/download/app/" + identifier + "-" + latest + ".apk"));
        }
        return Resp.error(404, "APP_NOT_FOUND");
    }

    // ---------------------------------------------------------------- structure

    private Resp structure(Req r) {
        // Each query name passes only its first value to Structures.build.
        Map<String, String> params = new HashMap<>();
        r.q.forEach((k, v) -> params.put(k, v.get(0)));
        // A one-element array so that Structures.build can change the status; only a 200 answer
        // gets the client configuration merged in.
        int[] status = {200};
        JsonObject node = structures.build(r.p.get("name"), params, r.user, r.lang, status);
        // Assumes that a 200 android-config node has data.customProperties; back-office values
        // replace same-named keys from the file.
        if (status[0] == 200 && "android-config".equals(r.p.get("name"))) {
            synchronized (state) {
                clientConfiguration.entrySet().forEach(e -> node.getAsJsonObject("data").getAsJsonObject("customProperties").add(e.getKey(), e.getValue()));
            }
        }
        return Resp.json(status[0], node);
    }

    // ---------------------------------------------------------------- lcm: users and login

    private JsonObject userData(State.Account a) {
        JsonObject o = new JsonObject();
        a.userData.forEach(o::add);
        return o;
    }

    private JsonObject userInfo(State.Account a) {
        // toPlainString keeps the balance out of exponent form: 1E+1 is sent as "10".
        return obj("userId", a.uuid, "uuid", a.uuid, "msisdn", a.msisdn, "name", a.name, "trackingId", a.trackingId,
                "balance", a.balance.toPlainString(), "currency", state.currency());
    }

    private Resp sendPin(Req r) {
        State.Account a = state.accounts.get(r.p.get("msisdn"));
        if (a == null) {
            return Resp.error(404, "USER_DOES_NOT_EXIST");
        }
        // Each call makes a new token; earlier tokens for the same number stay in pinRequests
        // until one of them is validated.
        String generic = state.secret("G");
        state.pinRequests.put(generic, a.msisdn);
        state.lastPins.put(a.msisdn, a.pin);
        // The PIN is the account's stored one; it goes to standard output and to lastPins, where
        // tests read it.
        System.out.println("[backend stand-in] SMS to " + a.msisdn + ": your PIN is " + a.pin);
        return Resp.ok(obj("token", generic));
    }

    private Resp validatePin(Req r) {
        String msisdn = state.pinRequests.get(r.p.get("genericToken"));
        if (msisdn == null) {
            return Resp.error(404, "TOKEN_NOT_FOUND");
        }
        State.Account a = state.accounts.get(msisdn);
        // A wrong PIN leaves the token in place so the user can try again; only the right PIN
        // removes it.
        if (!a.pin.equals(r.p.get("pin"))) {
            return Resp.error(400, "PIN_NOT_VALID");
        }
        state.pinRequests.remove(r.p.get("genericToken"));
        // r.session is the caller's client session (Auth.TOKEN), and the user session is issued
        // under its client id.
        State.Session s = state.issue(r.session.clientId, a);
        return Resp.ok(obj("access_token", s.token, "refresh_token", s.refresh));
    }

    private Resp autologin(Req r) {
        // The route is Auth.NONE because the client token arrives in the path and is checked here.
        State.Session client = state.valid(r.p.get("accessToken"));
        if (client == null) {
            return Resp.error(401, "invalid_token");
        }
        // The account comes from networkMsisdn, not from the request.
        State.Account a = state.networkMsisdn == null ? null : state.accounts.get(state.networkMsisdn);
        if (a == null) {
            return Resp.error(403, "AUTOLOGIN_NOT_POSSIBLE");
        }
        State.Session s = state.issue(client.clientId, a);
        return Resp.ok(obj("accessToken", s.token, "refreshToken", s.refresh));
    }

    // ---------------------------------------------------------------- lcm: subscriptions and payments

    private Resp subscriptionTypes(Req r) {
        List<String> contentTypes = new ArrayList<>();
        // inclContTypes may repeat and may hold comma lists, and blank pieces are dropped:
        // "?inclContTypes=GAME,&inclContTypes=VIDEO" gives [GAME, VIDEO]. With none given, every
        // type matches.
        r.q.getOrDefault("inclContTypes", List.of()).forEach(v -> contentTypes.addAll(List.of(v.split(","))));
        contentTypes.removeIf(String::isBlank);
        boolean purchasableOnly = r.path.endsWith("/purchasable") || "true".equals(r.q("purchasableOnly"));
        JsonArray a = new JsonArray();
        for (JsonObject t : data.subscriptionTypes.values()) {
            // A type without a purchasable field counts as purchasable.
            boolean purchasable = !t.has("purchasable") || t.get("purchasable").getAsBoolean();
            boolean typeMatches = contentTypes.isEmpty() || contentTypes.stream().anyMatch(c -> state.covers(t, c));
            if ((purchasable || !purchasableOnly) && typeMatches) {
                a.add(state.type(t, r.lang));
            }
        }
        return Resp.ok(a);
    }

    private Resp subscriptions(Req r) {
        // CANCELED subscriptions are left out unless inclCancelled=true; tagged ones still appear.
        boolean withCancelled = "true".equals(r.q("inclCancelled"));
        JsonArray a = new JsonArray();
        for (State.Sub s : r.user.subscriptions) {
            if (withCancelled || !"CANCELED".equals(s.state)) {
                a.add(state.subscriptionJson(s, r.lang));
            }
        }
        return Resp.ok(a);
    }

    /**
     * The first active subscription of the type, or null.
     */
    private State.Sub activeOfType(State.Account a, String typeId) {
        for (State.Sub s : a.subscriptions) {
            if (s.active && s.typeId.equals(typeId)) {
                return s;
            }
        }
        return null;
    }

    /**
     * articleToConsume is non-null for /payment/subscription/consumption; one article is then
     * consumed from the new subscription right after the purchase.
     */
    private Resp purchaseSubscription(Req r, String articleToConsume) {
        String typeId = r.field("typeId");
        JsonObject t = typeId == null ? null : data.subscriptionTypes.get(typeId);
        if (t == null || (t.has("purchasable") && !t.get("purchasable").getAsBoolean())) {
            return Resp.error(404, "SUBSCRIPTION_TYPE_NOT_FOUND");
        }
        if (activeOfType(r.user, typeId) != null) {
            return Resp.error(409, "SUBSCRIPTION_ALREADY_EXISTS");
        }
        // A trial applies when the type has trialDays above 0 and its id is not in the account's
        // trialsUsed.
        boolean trial = t.has("trialDays") && t.get("trialDays").getAsInt() > 0 && !r.user.trialsUsed.contains(typeId);
        BigDecimal price = t.get("price").getAsBigDecimal();
        // Lack of funds is a 200 answer with paymentStatus CAPTURE_FAILED, not an HTTP error: for
        // example, a balance of 3.00 against a price of 4.99 without a trial. Nothing is charged
        // or added.
        if (!trial && r.user.balance.compareTo(price) < 0) {
            return Resp.ok(obj("paymentStatus", "CAPTURE_FAILED", "statusReasonCode", "INSUFFICIENT_FUNDS"));
        }
        State.Sub s = state.addSubscription(r.user, typeId, trial);
        if (!trial) {
            r.user.balance = r.user.balance.subtract(price);
        }
        // A trial is logged as SUBSCRIPTION_TRIAL with an amount of 0.
        state.transaction(r.user, trial ? "SUBSCRIPTION_TRIAL" : "SUBSCRIPTION", trial ? BigDecimal.ZERO : price, null, typeId, state.type(t, r.lang).get("name").getAsString());
        JsonObject answer = obj("paymentStatus", s.paymentStatus, "subscriptionId", s.id, "typeId", typeId);
        if (articleToConsume != null) {
            // If the consumption fails, its error is returned, but the subscription and its charge
            // stay.
            Resp consumed = consumeCredit(r, s, articleToConsume);
            if (consumed.status != 200) {
                return consumed;
            }
            answer.addProperty("walletArticleId", r.user.wallet.get(articleToConsume).walletId);
        }
        return Resp.ok(answer);
    }

    private Resp consumeCredit(Req r, State.Sub s, String articleId) {
        JsonObject game = articleId == null ? null : data.games.get(articleId);
        if (game == null) {
            return Resp.error(404, "ARTICLE_NOT_FOUND");
        }
        String contentType = game.get("contentType").getAsString();
        // Credits are kept per content type. No entry means a flat rate with no count, and 0 means
        // used up. A positive count drops by one (2 becomes 1); a negative count is left as it is.
        Integer credits = s.credits.get(contentType);
        JsonObject t = data.subscriptionTypes.get(s.typeId);
        // An inactive subscription, or one not covering the article's content type, gets 403
        // before the credits are looked at.
        if (!s.active || !state.covers(t, contentType)) {
            return Resp.error(403, "SUBSCRIPTION_NOT_ACTIVE");
        }
        if (credits != null) {
            if (credits == 0) {
                return Resp.error(403, "NO_CREDITS_LEFT");
            }
            if (credits > 0) {
                s.credits.put(contentType, credits - 1);
            }
        }
        // Counted consumption records SUBSCRIPTION_CONTINGENT, otherwise the wrapped flat-rate
        // kind; both are tied to the subscription id.
        state.own(r.user, articleId, credits != null ? "SUBSCRIPTION_CONTINGENT" : "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD", s.id);
        state.transaction(r.user, "CONSUMPTION", BigDecimal.ZERO, articleId, s.typeId, game.get("title").getAsString());
        return Resp.ok(new JsonObject());
    }

    private Resp consume(Req r) {
        // The subscription id comes from the JSON body and must belong to this user.
        State.Sub s = state.subscription(r.user, r.field("subscriptionId"));
        if (s == null) {
            return Resp.error(404, "SUBSCRIPTION_NOT_FOUND");
        }
        Resp result = consumeCredit(r, s, r.field("articleId"));
        if (result.status != 200) {
            return result;
        }
        // The count left after the decrement, or -1 for a flat rate without a count.
        Integer left = s.credits.get(data.games.get(r.field("articleId")).get("contentType").getAsString());
        return Resp.ok(obj("walletArticleId", r.user.wallet.get(r.field("articleId")).walletId, "remainingCredits", left == null ? -1 : left));
    }

    /** Buys an article for the user: price against balance and spending limit; adds it to the wallet. */
    private Resp buy(State.Account a, String articleId, String lang) {
        JsonObject game = articleId == null ? null : data.games.get(articleId);
        if (game == null) {
            return Resp.error(404, "ARTICLE_NOT_FOUND");
        }
        BigDecimal price = state.price(game);
        // An article owned with a valid licence gives 409; one whose licence is no longer valid
        // can be bought again.
        if (a.wallet.containsKey(articleId) && state.licenceValid(a, a.wallet.get(articleId))) {
            return Resp.error(409, "ARTICLE_ALREADY_OWNED");
        }
        // Everything spent on PURCHASE transactions plus this price must not exceed the limit.
        // With limit "10", 8.00 spent and a price of 2.99, the total is 10.99, so 403; reaching
        // exactly 10 is allowed. This check comes before the balance check.
        if (a.spendingLimit != null && spent(a).add(price).compareTo(new BigDecimal(a.spendingLimit)) > 0) {
            return Resp.error(403, "SPENDING_LIMIT_EXCEEDED");
        }
        if (a.balance.compareTo(price) < 0) {
            return Resp.ok(obj("paymentStatus", "CAPTURE_FAILED", "statusReasonCode", "INSUFFICIENT_FUNDS"));
        }
        a.balance = a.balance.subtract(price);
        // A price of 0 records freemium ownership, and the subtraction above then leaves the
        // balance unchanged.
        State.Owned o = state.own(a, articleId, price.signum() > 0 ? "DOWNLOAD_TO_OWN" : "DOWNLOAD_TO_OWN_FREEMIUM", null);
        state.transaction(a, "PURCHASE", price, articleId, null, game.get("title").getAsString());
        return Resp.ok(obj("paymentStatus", "CAPTURED", "articleId", articleId, "walletArticleId", o.walletId));
    }

    /**
     * Sums the price amount of every PURCHASE transaction on the account, whenever it was made;
     * subscriptions, consumptions, vouchers and refunds are not counted.
     */
    private BigDecimal spent(State.Account a) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonObject t : a.transactions) {
            if ("PURCHASE".equals(t.get("transactionType").getAsString())) {
                sum = sum.add(t.getAsJsonObject("price").get("amount").getAsBigDecimal());
            }
        }
        return sum;
    }

    private Resp purchaseArticle(Req r) {
        return buy(r.user, r.field("articleId"), r.lang);
    }

    private Resp verifyInApp(Req r) {
        // The three fields joined as registerStorePurchase joins them; a missing field shows up as
        // "null" in the key.
        String key = r.field("orderId") + "|" + r.field("purchaseToken") + "|" + r.field("subscriptionTypeId");
        // An unknown type, a purchase the store never registered, or a key that
        // verifiedStorePurchases.add does not report as new gets 400.
        if (!data.subscriptionTypes.containsKey(r.field("subscriptionTypeId")) || !state.storePurchases.contains(key) || !state.verifiedStorePurchases.add(key)) {
            return Resp.error(400, "PURCHASE_NOT_VERIFIED");
        }
        State.Sub s = state.addSubscription(r.user, r.field("subscriptionTypeId"), false);
        s.platform = "GOOGLE";
        return Resp.ok(obj("paymentStatus", s.paymentStatus, "subscriptionId", s.id));
    }

    private Resp refund(Req r) {
        State.Sub s = state.subscription(r.user, r.p.get("id"));
        if (s == null) {
            return Resp.error(404, "SUBSCRIPTION_NOT_FOUND");
        }
        // Only a CAPTURED payment is refunded, and only once; a voucher subscription, whose
        // paymentStatus is VOUCHER, gives 409.
        if (s.refunded || !"CAPTURED".equals(s.paymentStatus)) {
            return Resp.error(409, "NOT_REFUNDABLE");
        }
        // The refund is the type's full price.
        BigDecimal price = data.subscriptionTypes.get(s.typeId).get("price").getAsBigDecimal();
        s.refunded = true;
        r.user.balance = r.user.balance.add(price);
        // The subscription is cancelled at once unless cancelSubscription=false.
        if (!"false".equals(r.q("cancelSubscription"))) {
            cancelNow(s);
        }
        // Logged as REFUND with a negative amount, such as -4.99.
        state.transaction(r.user, "REFUND", price.negate(), null, s.typeId, "Refund");
        return Resp.ok(obj("refundStatus", "REFUNDED", "amount", price.toPlainString(), "currency", state.currency()));
    }

    /**
     * Ends a subscription at once: inactive, CANCELED and no longer tagged, so revert refuses it
     * afterwards.
     */
    private static void cancelNow(State.Sub s) {
        s.active = false;
        s.canceled = true;
        s.tagged = false;
        s.state = "CANCELED";
    }

    private Resp cancel(Req r) {
        State.Sub s = state.subscription(r.user, r.p.get("id"));
        if (s == null || "CANCELED".equals(s.state)) {
            return Resp.error(404, "SUBSCRIPTION_NOT_FOUND");
        }
        // immediately=true ends the subscription now; otherwise it is only tagged and stays
        // active.
        if ("true".equals(r.q("immediately"))) {
            cancelNow(s);
        } else {
            s.canceled = true;
            s.tagged = true;
        }
        return Resp.ok(state.subscriptionJson(s, r.lang));
    }

    private Resp revert(Req r) {
        State.Sub s = state.subscription(r.user, r.p.get("id"));
        if (s == null) {
            return Resp.error(404, "SUBSCRIPTION_NOT_FOUND");
        }
        // Only a tagged cancellation can be reverted, not an immediate one.
        if (!s.tagged) {
            return Resp.error(409, "SUBSCRIPTION_NOT_TAGGED_FOR_CANCELLATION");
        }
        s.tagged = false;
        s.canceled = false;
        return Resp.ok(state.subscriptionJson(s, r.lang));
    }

    /**
     * Ends the old subscription at once and adds one of the target type; no price is taken or
     * refunded here.
     */
    private Resp upgrade(Req r) {
        State.Sub s = state.subscription(r.user, r.p.get("id"));
        String typeId = r.field("typeId");
        if (s == null || !s.active) {
            return Resp.error(404, "SUBSCRIPTION_NOT_FOUND");
        }
        // The target type must exist and differ from the current one.
        if (typeId == null || !data.subscriptionTypes.containsKey(typeId) || typeId.equals(s.typeId)) {
            return Resp.error(400, "INVALID_SUBSCRIPTION_TYPE");
        }
        cancelNow(s);
        State.Sub upgraded = state.addSubscription(r.user, typeId, false);
        return Resp.ok(state.subscriptionJson(upgraded, r.lang));
    }

    // ---------------------------------------------------------------- gatewayGames

    private java.util.Collection<String> flags(State.Account a, String flagType) {
        // Only "like", in any case, selects likes; every other flag type selects the library.
        return "like".equalsIgnoreCase(flagType) ? a.likes : a.library;
    }

    private Resp artworks(Req r) {
        JsonObject game = data.games.get(r.p.get("articleId"));
        if (game == null) {
            return Resp.error(404, "ARTICLE_NOT_FOUND");
        }
        // awCl may repeat; with none, every artwork is returned.
        List<String> classes = r.q.getOrDefault("awCl", List.of());
        JsonArray out = new JsonArray();
        // The artworks come from State.article built without a user.
        for (JsonElement a : state.article(game, r.lang, null).getAsJsonArray("additionalArtworks")) {
            if (classes.isEmpty() || classes.contains(a.getAsJsonObject().get("artworkClass").getAsString())) {
                out.add(a);
            }
        }
        return Resp.ok(out);
    }

    private Resp gatewayToken(Req r) {
        if (!state.knownClient(r.q("client_id"), r.q("client_secret"))) {
            return Resp.error(400, "invalid_client");
        }
        return Resp.ok(State.tokenAnswer(state.issue(r.q("client_id"), null), data));
    }

    private Resp device(Req r) {
        String key = r.header("X-MM-GATEWAY-KEY");
        // With the gateway key header present, the key must match; without the header, a valid
        // bearer token is needed instead.
        if (key != null ? !key.equals(data.str("gatewayKey", "")) : r.session == null) {
            return key != null ? Resp.error(403, "INVALID_GATEWAY_KEY") : Resp.error(401, "invalid_token");
        }
        String ua = r.q("ua") == null ? "" : r.q("ua");
        // The same user agent always gets the same id. A new agent gets "dev-", its hash code as
        // eight hex digits, and its ordinal: the third distinct agent ends in "-3". A missing ua
        // counts as the empty agent.
        String id = state.devices.computeIfAbsent(ua, u -> String.format("dev-%08x-%d", u.hashCode(), state.devices.size() + 1));
        return Resp.ok(obj("id", id));
    }

    private Resp delivery(Req r, boolean online) {
        String articleId = r.field("articleId");
        JsonObject game = articleId == null ? null : data.games.get(articleId);
        if (game == null) {
            return Resp.error(404, "ARTICLE_NOT_FOUND");
        }
        String contentType = game.get("contentType").getAsString();
        // Downloads are for GAME and online play for ONLINE_GAME; any other mix gives 400.
        if (!contentType.equals(online ? "ONLINE_GAME" : "GAME")) {
            return Resp.error(400, online ? "NOT_AN_ONLINE_GAME" : "NOT_DOWNLOADABLE");
        }
        State.Owned owned = r.user.wallet.get(articleId);
        // Without a valid licence, a flat-rate subscription covering the content type
        // (state.flatRate) adds the article to the wallet; with none, the answer is 403.
        if (owned == null || !state.licenceValid(r.user, owned)) {
            State.Sub flat = state.flatRate(r.user, contentType);
            if (flat == null) {
                return Resp.error(403, "NO_VALID_LICENSE");
            }
            state.own(r.user, articleId, "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD", flat.id);
        }
        // The ticket binds the user and the article; downloadArticle and play check its article
        // part, and the URL points at one of those routes.
        String ticket = state.secret("T");
        state.deliveryTickets.put(ticket, new String[]{r.user.msisdn, articleId});
        String url = online ? state.base + "/play/" + articleId + "?ticket=" + ticket : state.base + "/download/" + articleId + ".apk?ticket=" + ticket;
        return Resp.ok(obj("url", url));
    }

    private Resp voucher(Req r) {
        String code = r.field("voucherCode");
        if (code == null || code.isBlank()) {
            return voucherError(400, "VoucherCoedEmpty");
        }
        JsonObject v = null;
        // Codes match ignoring case and surrounding spaces; if several vouchers match, the last
        // one in data.vouchers is used.
        for (JsonObject candidate : data.vouchers) {
            if (candidate.get("code").getAsString().equalsIgnoreCase(code.trim())) {
                v = candidate;
            }
        }
        if (v == null) {
            return voucherError(404, "VOUCHER_NOT_FOUND_FOR_CODE");
        }
        // Use is tracked by the voucher's stored code, so another spelling of the same code cannot
        // use it again.
        if (state.usedVouchers.contains(v.get("code").getAsString())) {
            return voucherError(409, "VOUCHER_ALREADY_USED");
        }
        // expires is compared as text with State.date of the current time, which orders correctly
        // only when both use the same zero-padded year-month-day form. A voucher is still valid on
        // its expiry day.
        if (v.has("expires") && v.get("expires").getAsString().compareTo(State.date(System.currentTimeMillis())) < 0) {
            return voucherError(410, "VOUCHER_EXPIRED");
        }
        String typeId = v.get("typeId").getAsString();
        // typeId in the request is optional, but when given it must be the voucher's type.
        if (r.field("typeId") != null && !r.field("typeId").equals(typeId)) {
            return voucherError(400, "VOUCHER_INVALID_SUBSCRIPTION_TYPE_ID");
        }
        if (activeOfType(r.user, typeId) != null) {
            return voucherError(409, "VOUCHER_DUPLICATE_SUBSCRIPTION");
        }
        // The code is marked used before the subscription is added.
        state.usedVouchers.add(v.get("code").getAsString());
        State.Sub s = state.addSubscription(r.user, typeId, false);
        // The paymentStatus VOUCHER makes refund answer 409 for this subscription.
        s.paymentStatus = "VOUCHER";
        state.transaction(r.user, "VOUCHER", BigDecimal.ZERO, null, typeId, "Voucher " + v.get("code").getAsString());
        return Resp.ok(obj("id", s.id, "subscriptionId", s.id, "typeId", typeId, "endDate", s.endDate));
    }

    /** A voucher error as the gateway answers it: the code and its description, by which the app tells an error from an activation. */
    private static Resp voucherError(int status, String code) {
        // The description is the code in lower case with spaces, so VOUCHER_EXPIRED gives "voucher
        // expired".
        return Resp.json(status, obj("error", code, "description", code.replace('_', ' ').toLowerCase()));
    }

    private Resp rating(Req r) {
        String id = r.field("articleId");
        if (id == null || !data.games.containsKey(id)) {
            return Resp.error(404, "ARTICLE_NOT_FOUND");
        }
        int score;
        try {
            // A score may be fractional and is rounded: "4.6" gives 5, and "0.4" gives 0, which is
            // then refused. A missing score makes parseDouble throw NullPointerException, caught
            // here as 400.
            score = (int) Math.round(Double.parseDouble(r.field("score")));
        } catch (NumberFormatException | NullPointerException e) {
            return Resp.error(400, "SCORE_NOT_VALID");
        }
        if (score < 1 || score > 5) {
            return Resp.error(400, "SCORE_NOT_VALID");
        }
        // A later rating by the same user replaces the earlier one.
        r.user.ratings.put(id, score);
        double[] rating = state.rating(data.games.get(id));
        // state.rating gives the average and the count; Locale.ROOT keeps "." as the decimal
        // point, as in "4.3".
        return Resp.ok(obj("articleId", id, "score", score, "ratingAverage", String.format(Locale.ROOT, "%.1f", rating[0]), "ratingCount", (long) rating[1]));
    }

    private Resp tokenDetails(Req r) {
        // Lists the data's languages and the default one, "en" when none is set.
        JsonObject config = obj("language_codes", data.array("languages"), "default_language_code", data.str("defaultLanguage", "en"));
        JsonObject o = obj("client_config", config);
        // The uuid is added only for a user token.
        if (r.user != null) {
            o.addProperty("uuid", r.user.uuid);
        }
        return Resp.ok(o);
    }

    private Resp newsletter(Req r) {
        String address = r.field("address");
        if (address == null || !address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Resp.error(400, "INVALID_ADDRESS");
        }
        for (JsonObject s : state.newsletterSignUps) {
            // An address already signed up, ignoring case, gets 409.
            if (s.get("address").getAsString().equalsIgnoreCase(address)) {
                return Resp.error(409, "ALREADY_SIGNED_UP");
            }
        }
        // The whole request body is stored, other fields included.
        state.newsletterSignUps.add(r.json());
        return Resp.ok(obj("address", address, "status", "SUBSCRIBED"));
    }

    // ---------------------------------------------------------------- gatewayUserData

    private Resp setPasscode(Req r, boolean change) {
        JsonObject body = r.json();
        // The new code comes from the passcode field, else from newPasscode.
        String code = body.has("passcode") ? body.get("passcode").getAsString() : body.has("newPasscode") ? body.get("newPasscode").getAsString() : null;
        // PUT (change) requires oldPasscode to match the current code, and POST refuses when a
        // code is already set. Both checks come before the format check, so a wrong old code gives
        // 403 even with a badly formed new one.
        if (change) {
            String old = body.has("oldPasscode") ? body.get("oldPasscode").getAsString() : null;
            if (r.user.passcode == null || !r.user.passcode.equals(old)) {
                return Resp.error(403, "PASSCODE_NOT_VALID");
            }
        } else if (r.user.passcode != null) {
            return Resp.error(409, "PASSCODE_ALREADY_SET");
        }
        // Four to eight digits: "1234" passes, "123" or "12a4" gives 400.
        if (code == null || !code.matches("\\d{4,8}")) {
            return Resp.error(400, "PASSCODE_FORMAT");
        }
        r.user.passcode = code;
        return Resp.ok(obj("passcodeSet", true));
    }

    private Resp searchHistory(Req r) {
        String q = r.q("searchQuery");
        JsonArray a = new JsonArray();
        for (String s : r.user.searchHistory) {
            // Case-insensitive substring filter, at most 10 results, newest first since new
            // queries go to the front.
            if ((q == null || s.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) && a.size() < 10) {
                a.add(s);
            }
        }
        return Resp.ok(a);
    }

    private Resp registerDevice(Req r) {
        String uuid = r.p.get("uuid");
        // An already registered uuid may register again at the limit. A new uuid beyond maxDevices
        // (3 by default) gets 403: with three registered, a fourth uuid is refused.
        if (!r.user.devices.containsKey(uuid) && r.user.devices.size() >= data.num("maxDevices", 3)) {
            return Resp.error(403, "DEVICE_LIMIT_REACHED");
        }
        String deviceId = r.field("deviceId");
        r.user.devices.put(uuid, deviceId == null ? "" : deviceId);
        return Resp.ok(obj("uuid", uuid, "deviceId", deviceId, "registeredDevices", r.user.devices.size(), "maxDevices", data.num("maxDevices", 3)));
    }

    // ---------------------------------------------------------------- gatewayVideos

    private Resp streamingTicket(Req r) {
        String id = r.field("articleId");
        JsonObject game = id == null ? null : data.games.get(id);
        // a game's id streams its trailer, a gameplay video's id that game's gameplay video
        JsonObject played = game != null ? game : state.gameOfVideo(id);
        if (played == null) {
            return Resp.error(404, "ARTICLE_NOT_FOUND");
        }
        String ticket = state.secret("S");
        // The record keeps the owner, for reportStreaming's check, and the limit from
        // maxStreamingSeconds, 3600 by default.
        JsonObject record = obj("ticket", ticket, "articleId", id, "user", r.user.msisdn, "maxUsageDuration", data.num("maxStreamingSeconds", 3600));
        state.streamingTickets.put(ticket, record);
        // A game id streams its trailer.mp4; a gameplay video id streams gameplay.mp4 under the
        // game found by gameOfVideo.
        String file = game != null ? "/trailer.mp4" : "/gameplay.mp4";
        return Resp.ok(obj("ticket", ticket, "url", state.base + "/media/video/" + played.get("id").getAsString() + file, "maxUsageDuration", data.num("maxStreamingSeconds", 3600)));
    }

    private Resp reportStreaming(Req r) {
        JsonObject record = state.streamingTickets.get(r.p.get("ticket"));
        // Only the ticket's owner can report; other users get the same 404 as for an unknown
        // ticket.
        if (record == null || !record.get("user").getAsString().equals(r.user.msisdn)) {
            return Resp.error(404, "TICKET_NOT_FOUND");
        }
        JsonObject body = r.json();
        long used = body.has("usageDuration") ? body.get("usageDuration").getAsLong() : 0;
        // Reports add up: 120 and then 300 give 420, and with a limit of 3600 the remaining time
        // is 3180. The remaining time never drops below 0.
        long total = (record.has("usageDuration") ? record.get("usageDuration").getAsLong() : 0) + used;
        record.addProperty("usageDuration", total);
        return Resp.ok(obj("ticket", r.p.get("ticket"), "usageDuration", total,
                "remaining", Math.max(0, record.get("maxUsageDuration").getAsLong() - total)));
    }

    // ---------------------------------------------------------------- i18n

    private Resp translation(Req r) {
        // The project key must equal the data's i18nProjectKey and the platform must be "android".
        if (!data.str("i18nProjectKey", "").equals(r.p.get("projectKey")) || !"android".equals(r.p.get("platformKey"))) {
            return Resp.error(404, "PROJECT_NOT_FOUND");
        }
        // Uses the first two characters of lang as given, without lower-casing them as authorize
        // does for r.lang; an unknown language falls back to the default one.
        String lang = r.q("lang") == null ? data.str("defaultLanguage", "en") : r.q("lang").substring(0, Math.min(2, r.q("lang").length()));
        JsonObject t = data.translation(lang);
        if (t == null) {
            t = data.translation(data.str("defaultLanguage", "en"));
        }
        return t == null ? Resp.error(404, "LANGUAGE_NOT_FOUND") : Resp.ok(t);
    }

    // ---------------------------------------------------------------- files

    private Resp serveFile(Req r, String name, String type) {
        // A file stored under files/ in the data wins; otherwise Media.file makes one of
        // downloadSizeBytes bytes (65536 by default) for that name.
        byte[] stored = data.bytes("files/" + name);
        byte[] file = stored != null ? stored : Media.file(name, (int) data.num("downloadSizeBytes", 65536));
        long[] range = Media.range(r.header("Range"), file.length);
        // Logged before the answer is chosen, so refused ranges are recorded too.
        fileRequests.add(name + (r.header("Range") == null ? "" : " " + r.header("Range")));
        Resp resp;
        if (range == null) {
            resp = Resp.bytes(200, type, file);
        } else if (range[0] < 0) {
            resp = Resp.bytes(416, type, new byte[0]);
            resp.headers.put("Content-Range", "bytes */" + file.length);
        } else {
            resp = Resp.bytes(206, type, java.util.Arrays.copyOfRange(file, (int) range[0], (int) range[1] + 1));
            resp.headers.put("Content-Range", "bytes " + range[0] + "-" + range[1] + "/" + file.length);
        }
        resp.headers.put("Accept-Ranges", "bytes");
        // Throttling applies to every answer built here, 206 and 416 as well as 200.
        resp.rate = fileRate;
        return resp;
    }

    private Resp downloadApp(Req r) {
        String file = r.p.get("file");
        for (JsonElement e : data.array("apps")) {
            JsonObject app = e.getAsJsonObject();
            // Only the latest release's APK name is served for each app: "<identifier>-12.apk"
            // when latestVersionCode is 12. Older names give 404.
            if (file.equals(app.get("identifier").getAsString() + "-" + app.get("latestVersionCode").getAsInt() + ".apk")) {
                return serveFile(r, file, "application/vnd.android.package-archive");
            }
        }
        return Resp.error(404, "FILE_NOT_FOUND");
    }

    private Resp downloadArticle(Req r) {
        String file = r.p.get("file");
        // The file name must be "<articleId>.apk" for a known game.
        String articleId = file.endsWith(".apk") ? file.substring(0, file.length() - 4) : null;
        if (articleId == null || !data.games.containsKey(articleId)) {
            return Resp.error(404, "FILE_NOT_FOUND");
        }
        // The ticket from the query must exist and be for this article. It is not consumed, so
        // repeated or resumed range requests work with the same URL.
        String[] ticket = r.q("ticket") == null ? null : state.deliveryTickets.get(r.q("ticket"));
        if (ticket == null || !ticket[1].equals(articleId)) {
            return Resp.error(403, "TICKET_NOT_VALID");
        }
        return serveFile(r, file, "application/vnd.android.package-archive");
    }

    private Resp video(Req r) {
        // No ticket is needed for videos, only a known game and an .mp4 name; the file is looked
        // up as "articleId/file".
        if (!data.games.containsKey(r.p.get("articleId")) || !r.p.get("file").endsWith(".mp4")) {
            return Resp.error(404, "FILE_NOT_FOUND");
        }
        return serveFile(r, r.p.get("articleId") + "/" + r.p.get("file"), "video/mp4");
    }

    private Resp play(Req r) {
        String[] ticket = r.q("ticket") == null ? null : state.deliveryTickets.get(r.q("ticket"));
        JsonObject game = data.games.get(r.p.get("articleId"));
        if (game == null || ticket == null || !ticket[1].equals(r.p.get("articleId"))) {
            return Resp.error(403, "TICKET_NOT_VALID");
        }
        // page escapes the title for the heading, and the paragraph escapes it here.
        return Resp.html(page(game.get("title").getAsString(), "<p>Playing " + esc(game.get("title").getAsString()) + ".</p>"));
    }

    private Resp image(Req r, String variant) {
        String kind = r.p.get("kind"), name = r.p.get("name");
        int rgb;
        if ("game".equals(kind)) {
            JsonObject game = data.games.get(name);
            if (game == null) {
                return Resp.error(404, "IMAGE_NOT_FOUND");
            }
            // The game's "color" field is read as hex after its first character (as in "#rrggbb");
            // without it, Media.colour derives a colour from the id.
            rgb = game.has("color") ? Integer.parseInt(game.get("color").getAsString().substring(1), 16) : Media.colour(name);
            if (variant != null && !"icon".equals(variant)) {
                // A variant other than icon flips only the low six bits of each channel, so the
                // image stays close to the game's colour.
                rgb ^= Media.colour(variant) & 0x3f3f3f;
            }
        } else if ("genre".equals(kind) || "alias".equals(kind)) {
            // Genre names must be known, while any alias name is drawn.
            if ("genre".equals(kind) && !data.genres.containsKey(name)) {
                return Resp.error(404, "IMAGE_NOT_FOUND");
            }
            rgb = Media.colour(kind + name);
        } else {
            return Resp.error(404, "IMAGE_NOT_FOUND");
        }
        // The size is "WxH" with an optional suffix. A missing side is 64, and a side of 0 takes
        // the other side's value: "128x72.png" gives 128×72, "x" gives 64×64 and "0x50" gives
        // 50×50. A size that doesn't fit the pattern gives 64×64.
        Matcher m = Pattern.compile("(\\d*)x(\\d*)(\\..*)?").matcher(r.p.get("size"));
        int w = 64, h = 64;
        if (m.matches()) {
            w = m.group(1).isEmpty() ? 64 : Integer.parseInt(m.group(1));
            h = m.group(2).isEmpty() ? 64 : Integer.parseInt(m.group(2));
        }
        return Resp.bytes(200, "image/png", Media.png(w == 0 ? h : w, h == 0 ? w : h, rgb));
    }

    // ---------------------------------------------------------------- web dialogs

    private static String esc(String s) {
        // "&" is replaced first, so the entities added after it are not escaped again.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    /** The redirect the app's web-view client watches, with the outcome in its query. */
    private static Resp back(String target, Object... kv) {
        // kv holds name/value pairs, URL-encoded and appended with "?" when the target has no
        // query yet and "&" otherwise.
        StringBuilder url = new StringBuilder(target);
        for (int i = 0; i < kv.length; i += 2) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(enc((String) kv[i])).append('=').append(enc(String.valueOf(kv[i + 1])));
        }
        return Resp.redirect(url.toString());
    }

    /** A form that sends the incoming query back with confirm=1 and the given inputs, and a cancel link. */
    private static String form(Req r, String inputs, String submit) {
        StringBuilder hidden = new StringBuilder();
        // The cancel link repeats the dialog path with cancel=1 and the carried parameters.
        StringBuilder cancel = new StringBuilder(r.path).append("?cancel=1");
        r.q.forEach((k, v) -> {
            // Carries every parameter except the confirm and cancel markers and the form's own
            // inputs, so access_token, redirect and ids survive the round trip without the inputs
            // appearing twice.
            if (!List.of("confirm", "cancel", "msisdn", "pin", "limit").contains(k)) {
                hidden.append("<input type=\"hidden\" name=\"").append(esc(k)).append("\" value=\"").append(esc(v.get(0))).append("\">");
                cancel.append('&').append(enc(k)).append('=').append(enc(v.get(0)));
            }
        });
        // With method get, the submission comes back as a query string with confirm=1.
        return "<form method=\"get\" action=\"" + esc(r.path) + "\">" + hidden + inputs
                + "<input type=\"hidden\" name=\"confirm\" value=\"1\"><button type=\"submit\">" + esc(submit) + "</button></form>"
                + "<p><a href=\"" + esc(cancel.toString()) + "\">Cancel</a></p>";
    }

    private String target(Req r, String param) {
        String t = r.q(param);
        // A missing or blank parameter gives DEFAULT_REDIRECT.
        return t == null || t.isBlank() ? DEFAULT_REDIRECT : t;
    }

    private Resp webLogin(Req r) {
        String target = target(r, "redirect");
        // Any valid token (client or user) from the access_token query parameter; it is checked
        // before cancel, so even cancelling needs one.
        State.Session caller = state.valid(r.q("access_token"));
        if (caller == null) {
            return back(target, "status", "error", "errorCode", "token_not_valid");
        }
        if (r.q("cancel") != null) {
            return back(target, "status", "cancelled");
        }
        // Without confirm the dialog shows the form; with confirm it checks the credentials.
        if (r.q("confirm") == null) {
            return Resp.html(page("Sign in", form(r, "<label>Phone number <input name=\"msisdn\" type=\"tel\"></label>"
                    + "<label>PIN <input name=\"pin\" type=\"password\"></label>", "Sign in")));
        }
        // The number is trimmed and the PIN compared exactly.
        State.Account a = r.q("msisdn") == null ? null : state.accounts.get(r.q("msisdn").trim());
        if (a == null || !a.pin.equals(r.q("pin"))) {
            return back(target, "status", "error", "errorCode", a == null ? "USER_DOES_NOT_EXIST" : "PIN_NOT_VALID");
        }
        State.Session s = state.issue(caller.clientId, a);
        // On success the redirect carries userToken, refreshToken and trackingId.
        return back(target, "status", "success", "userToken", s.token, "refreshToken", s.refresh, "trackingId", a.trackingId);
    }

    private Resp webLogout(Req r) {
        State.Session s = state.valid(r.q("access_token"));
        // Only a user session is ended; a client or invalid token still redirects with status
        // success.
        if (s != null && s.user != null) {
            state.end(s);
        }
        return back(target(r, "redirectUrl"), "status", "success");
    }

    private State.Account webUser(Req r) {
        // Only user sessions count: a client token gives null, like an invalid one.
        State.Session s = state.valid(r.q("access_token"));
        return s == null ? null : s.user;
    }

    private Resp webSubscribe(Req r) {
        String target = target(r, "redirect");
        State.Account a = webUser(r);
        if (a == null) {
            return back(target, "status", "error", "errorCode", "token_not_valid");
        }
        if (r.q("cancel") != null) {
            return back(target, "status", "cancelled");
        }
        String typeId = r.q("subscriptionTypeId");
        JsonObject t = typeId == null ? null : data.subscriptionTypes.get(typeId);
        if (t == null) {
            return back(target, "status", "error", "errorCode", "SUBSCRIPTION_TYPE_NOT_FOUND");
        }
        JsonObject type = state.type(t, r.lang);
        if (r.q("confirm") == null) {
            return Resp.html(page(type.get("name").getAsString(), "<p>" + esc(type.get("description").getAsString()) + "</p><p>"
                    + esc(type.get("amount").getAsString() + " " + state.currency()) + "</p>" + form(r, "", "Subscribe")));
        }
        // A request built by hand, so purchaseSubscription applies the same rules (purchasable
        // type, no second active one, trial, funds) as the API route; p and q stay empty and the
        // headers are shared.
        Req purchase = new Req();
        purchase.user = a;
        purchase.lang = r.lang;
        purchase.body = GSON.toJson(obj("typeId", typeId, "distributionChannel", "APP"));
        purchase.headers = r.headers;
        Resp result = purchaseSubscription(purchase, null);
        JsonObject answer = JsonParser.parseString(new String(result.body, StandardCharsets.UTF_8)).getAsJsonObject();
        // Failures come either as an HTTP error with an "error" field or as a 200 with
        // statusReasonCode (CAPTURE_FAILED); both become errorCode in the redirect.
        if (result.status != 200 || answer.has("statusReasonCode")) {
            String code = answer.has("error") ? answer.get("error").getAsString() : answer.get("statusReasonCode").getAsString();
            return back(target, "status", "error", "errorCode", code);
        }
        return back(target, "status", "success", "subscriptionId", answer.get("subscriptionId").getAsString());
    }

    private Resp webPayArticle(Req r) {
        String target = target(r, "redirect");
        State.Account a = webUser(r);
        if (a == null) {
            return back(target, "status", "error", "errorCode", "token_not_valid");
        }
        if (r.q("cancel") != null) {
            return back(target, "status", "cancelled");
        }
        JsonObject game = r.q("articleId") == null ? null : data.games.get(r.q("articleId"));
        if (game == null) {
            return back(target, "status", "error", "errorCode", "ARTICLE_NOT_FOUND");
        }
        if (r.q("confirm") == null) {
            return Resp.html(page(game.get("title").getAsString(), "<p>" + esc(state.price(game).toPlainString() + " " + state.currency())
                    + "</p>" + form(r, "", "Buy")));
        }
        Resp result = buy(a, r.q("articleId"), r.lang);
        JsonObject answer = JsonParser.parseString(new String(result.body, StandardCharsets.UTF_8)).getAsJsonObject();
        // Only CAPTURED counts as success; a CAPTURE_FAILED answer carries statusReasonCode
        // instead.
        if (result.status != 200 || !"CAPTURED".equals(answer.has("paymentStatus") ? answer.get("paymentStatus").getAsString() : null)) {
            String code = answer.has("error") ? answer.get("error").getAsString() : answer.get("statusReasonCode").getAsString();
            return back(target, "status", "error", "errorCode", code);
        }
        return back(target, "status", "success", "articleId", r.q("articleId"), "walletArticleId", answer.get("walletArticleId").getAsString());
    }

    private Resp webLimit(Req r) {
        String target = target(r, "redirect");
        State.Account a = webUser(r);
        if (a == null) {
            return back(target, "status", "error", "errorCode", "token_not_valid");
        }
        if (r.q("cancel") != null) {
            return back(target, "status", "cancelled");
        }
        if (r.q("confirm") == null) {
            String current = a.spendingLimit == null ? "" : a.spendingLimit;
            // Shows the total from spent and pre-fills the current limit, which is empty when none
            // is set.
            return Resp.html(page("Spending limit", "<p>Spent: " + esc(spent(a).toPlainString() + " " + state.currency()) + "</p>"
                    + form(r, "<label>Monthly limit <input name=\"limit\" value=\"" + esc(current) + "\"></label>", "Save")));
        }
        String limit = r.q("limit") == null ? "" : r.q("limit").trim();
        // An empty limit clears the setting. Otherwise it must be digits with up to two decimals:
        // "25" and "25.50" pass, while "25.505" or "-5" give LIMIT_NOT_VALID.
        if (!limit.isEmpty() && !limit.matches("\\d+(\\.\\d{1,2})?")) {
            return back(target, "status", "error", "errorCode", "LIMIT_NOT_VALID");
        }
        // The limit is stored as text; buy turns it into a BigDecimal at each purchase.
        a.spendingLimit = limit.isEmpty() ? null : limit;
        return back(target, "status", "success", "limit", limit);
    }
}
