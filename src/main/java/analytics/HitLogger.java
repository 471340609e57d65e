/*
 * Serves as a shared helper whose single target field holds whichever collaborator the chosen
 * constructor received. Each method casts that field to the type it needs, so calling a method
 * meant for another constructor's target throws ClassCastException. With an AnalyticsContext, it
 * reaches the context's services and writes log lines, also sending warnings and errors through
 * the session reporter. With a HitStore, it handles failed hit dispatches in the gtm_hits table.
 * With a base URL string, it builds hit request URLs.
 */
package analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import j6.LogEntry;
import app.tasks.Messages;
import app.tasks.StringSplicer;
import p3.StringBuilders;
import u5.ExecutorHolder;
import u5.Info;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Objects;

public class HitLogger implements NetworkClient {
    public Object target;

    /**
     * Defaults the target to a base URL string, which is the form buildHitUrl reads as its prefix.
     */
    public HitLogger() {
        target = "https://www.google-analytics.com";
    }

    /**
     * Passes the new flag to updateState along with the service's own current connected value.
     */
    public void setOptOut(boolean z) {
        Object obj = this.target;
        ((AnalyticsService) obj).updateState(z, ((AnalyticsService) obj).connected);
    }

    public LogEntry getClock() {
        return ((AnalyticsContext) target).clock;
    }

    public Logger getMeasurement() {
        return ((AnalyticsContext) target).getLogger();
    }

    public Settings2 getSettings() {
        AnalyticsContext analyticsContext = (AnalyticsContext) target;
        AnalyticsContext.ensureInitialized(analyticsContext.settings);
        return analyticsContext.settings;
    }

    public ConfigStore getConfigStore() {
        return ((AnalyticsContext) target).config;
    }

    public ExecutorHolder getTaskQueue() {
        return ((AnalyticsContext) target).getExecutor();
    }

    public Session getSession() {
        AnalyticsContext analyticsContext = (AnalyticsContext) target;
        AnalyticsContext.ensureInitialized(analyticsContext.session);
        return analyticsContext.session;
    }

    public Info getInfo() {
        return ((AnalyticsContext) target).getInfo();
    }

    public Tracker getNetwork() {
        return ((AnalyticsContext) target).getTracker();
    }

    public Context getContext() {
        return ((AnalyticsContext) target).context;
    }

    public HitLogger(AnalyticsService analyticsService) {
        this.target = analyticsService;
    }

    public HitLogger(HitStore hitStore) {
        target = hitStore;
    }

    /**
     * Works on the HitStore target and takes one of two paths, depending on whether a first
     * dispatch time has been recorded.
     */
    public void onHitFailure(HitParams hitParams) {
        long firstDispatchTime = hitParams.firstDispatchTime;
        // Zero means the hit has not failed before, so the current clock time is stored as its
        // first send time and the hit is kept for a retry.
        if (firstDispatchTime == 0L) {
            HitStore hitStore = (HitStore) target;
            long hitId = hitParams.hitId;
            long currentTime = hitStore.clock.currentTime();
            SQLiteDatabase openDatabase = hitStore.openDatabase("Error opening database for getNumStoredHits.");
            // If the database cannot be opened, no time is recorded, and the next failure takes
            // this branch again.
            if (openDatabase != null) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("hit_first_send_time", Long.valueOf(currentTime));
                try {
                    openDatabase.update("gtm_hits", contentValues, "hit_id=?", new String[]{String.valueOf(hitId)});
                } catch (SQLiteException e) {
                    String message = e.getMessage();
                    Log2.error(StringBuilders.create(Messages.truncate(message, 70), "Error setting HIT_FIRST_DISPATCH_TIME for hitId ", hitId, ": ")
                            .append(message).toString());
                    // A hit whose first send time cannot be written is deleted; otherwise it would
                    // keep a zero time and never age out.
                    hitStore.deleteHits(new String[]{String.valueOf(hitId)});
                }
            }
            return;
        }
        // Hits that have been failing for more than four hours are dropped.
        if (firstDispatchTime + 14400000L < ((HitStore) target).clock.currentTime()) {
            // Example: a first failure stamped at 1,000,000 ms and a current time of 15,500,000 ms
            // give 15,400,000 < 15,500,000, so the hit is removed; younger hits stay for another
            // retry.
            HitStore.removeHit((HitStore) target, hitParams.hitId);
            long hitId = hitParams.hitId;
            Log2.warn(new StringBuilder(47).append("Giving up on failed hitId: ").append(hitId).toString());
        }
    }

    /**
     * Unlike onHitFailure, this removes the hit at once, with no age check.
     */
    public void onPermanentFailure(HitParams hitParams) {
        HitStore.removeHit((HitStore) target, hitParams.hitId);
        long hitId = hitParams.hitId;
        Log2.warn(new StringBuilder(57).append("Permanent failure dispatching hitId: ").append(hitId).toString());
    }

    /**
     * Reads the target as the base URL and adds the request path and a query; debug requests use
     * their prepared debugQuery unchanged.
     */
    public String buildHitUrl(HitRequest hitRequest) {
        String baseUrl = (String) target;
        String query;
        if (hitRequest.debug) {
            query = hitRequest.debugQuery;
        } else {
            // A blank or all-whitespace version is sent as -1.
            String version = !hitRequest.version.trim().equals("") ? hitRequest.version.trim() : "-1";
            StringBuilder builder = new StringBuilder();
            // Example: with idParam null, containerId C1 and version " 3 ", the query is
            // id=C1&pv=3&rv=5.0.
            String idParam = hitRequest.idParam;
            if (idParam != null) {
                builder.append(idParam);
            } else {
                builder.append("id");
            }
            builder.append("=");
            builder.append(urlEncode(hitRequest.containerId));
            builder.append("&pv=");
            builder.append(urlEncode(version));
            builder.append("&rv=5.0");
            if (hitRequest.debug) {
                builder.append("&gtm_debug=x");
            }
            query = builder.toString();
        }
        return StringSplicer.join(Messages.truncate(query, Messages.truncate(baseUrl, 13)), baseUrl, "/gtm/android?", query);
    }

    /**
     * Joins a message and up to three arguments, skipping any that stringify to empty. ": "
     * follows the message and ", " separates arguments, so formatMessage("Failed", "x", null, 5)
     * gives "Failed: x, 5".
     */
    public static String formatMessage(String str, Object obj, Object obj2, Object obj3) {
        String str2;
        String str3;
        if (str == null) {
            str = "";
        }
        String stringify = stringify(obj);
        String stringify2 = stringify(obj2);
        String stringify3 = stringify(obj3);
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(str)) {
            sb.append(str);
            str2 = ": ";
        } else {
            str2 = "";
        }
        if (!TextUtils.isEmpty(stringify)) {
            sb.append(str2);
            sb.append(stringify);
            str2 = ", ";
        }
        if (!TextUtils.isEmpty(stringify2)) {
            sb.append(str2);
            sb.append(stringify2);
            str3 = ", ";
        } else {
            str3 = str2;
        }
        if (!TextUtils.isEmpty(stringify3)) {
            sb.append(str3);
            sb.append(stringify3);
        }
        return sb.toString();
    }

    public HitLogger(Context context) {
        this.target = context;
    }

    public HitLogger(AnalyticsClient analyticsClient) {
        this.target = analyticsClient;
    }

    /**
     * Null becomes an empty string, so formatMessage drops that slot; strings pass through, and
     * Booleans are compared with Boolean.TRUE by reference.
     */
    public static String stringify(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof String) {
            return (String) obj;
        }
        if (obj instanceof Boolean) {
            if (obj == Boolean.TRUE) {
                return "true";
            }
            return "false";
        } else if (!(obj instanceof Throwable)) {
            return obj.toString();
        } else {
            return ((Throwable) obj).toString();
        }
    }

    /**
     * URLEncoder writes spaces as '+', and those are replaced with %20, so "a b" becomes "a%20b";
     * a literal plus is already encoded as %2B and is left alone.
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8").replaceAll("\\+", "%20");
        } catch (UnsupportedEncodingException unused) {
            // If UTF-8 encoding fails, the input is logged and an empty string is returned, so
            // that query parameter ends up with no value.
            String valueOf = String.valueOf(str);
            Log2.info(valueOf.length() != 0 ? "Cannot encode the string: ".concat(valueOf) : new String("Cannot encode the string: "));
            return "";
        }
    }

    /**
     * Ignores the throwable and asks the AnalyticsClient target to flush its queue.
     */
    @Override
    public void handleError(Throwable th) {
        ((AnalyticsClient) target).flushQueue();
    }

    /**
     * Expects an AnalyticsContext target, which may be null; without a context or its logger, the
     * message goes only to logcat under the configured tag.
     */
    public void log(int level, String message, Object arg1, Object arg2, Object arg3) {
        AnalyticsContext analyticsContext = (AnalyticsContext) this.target;
        Session session = null;
        HitLogger logger;
        if (analyticsContext != null) {
            logger = analyticsContext.logger;
        } else {
            logger = null;
        }
        // When a logger is present, the message still goes to logcat first, and levels of 5 or
        // more are also built into a compact report line.
        if (logger != null) {
            String tag = (String) LogConfig.tag.value;
            if (Log.isLoggable(tag, level)) {
                Log.println(level, tag, formatMessage(message, arg1, arg2, arg3));
            }
            if (level >= 5) {
                // Holding the logger's lock keeps the building and sending of one report line from
                // interleaving with another thread's.
                synchronized (logger) {
                    // Unlike formatMessage, which treats a null message as empty, this path throws
                    // NullPointerException for a null message.
                    Objects.requireNonNull(message, "null reference");
                    if (level < 0) {
                        level = 0;
                    }
                    // Levels of 9 or more are clamped to index 8, the last character of the level
                    // table.
                    int levelIndex = level >= 9 ? 8 : level;
                    // 67 and 99 are the char codes of 'C' and 'c', which mark whether debug is
                    // enabled in the config store.
                    int modeChar = logger.getConfigStore().isDebugEnabled() ? 67 : 99;
                    char levelChar = "01VDIWEA?".charAt(levelIndex);
                    String version = ClientInfo.version;
                    String formatted = formatMessage(message, Logger.formatValue(arg1), Logger.formatValue(arg2), Logger.formatValue(arg3));
                    // The extra 4 covers the leading digit, the level char, the mode char and the
                    // colon; for example, level 6 with debug off gives 3Ec, then the version, ':'
                    // and the message.
                    int capacity = String.valueOf(version).length() + 4 + String.valueOf(formatted).length();
                    String line = new StringBuilder(capacity).append("3").append(levelChar).append((char) modeChar).append(version)
                            .append(":").append(formatted).toString();
                    // Report lines are cut to their first 1024 characters.
                    if (line.length() > 1024) {
                        line = line.substring(0, 1024);
                    }
                    AnalyticsContext loggerContext = (AnalyticsContext) logger.target;
                    Throttle throttle = loggerContext.session;
                    // The line is sent only when the logger's context has a session that reports
                    // itself initialized; otherwise it is dropped.
                    if (throttle != null && throttle.isInitialized()) {
                        session = loggerContext.session;
                    }
                    if (session != null) {
                        session.reporter.send(line);
                    }
                    Logger monitor = (Logger) logger;
                }
            }
            return;
        }
        String tag = (String) LogConfig.tag.value;
        if (Log.isLoggable(tag, level)) {
            Log.println(level, tag, formatMessage(message, arg1, arg2, arg3));
        }
    }

    /**
     * These overloads fix the level at 2 verbose, 3 debug, 5 warn or 6 error, so only the warn and
     * error forms reach the report path.
     */
    public void logDebug(String str) {
        log(3, str, null, null, null);
    }

    public void logDebug(String str, Object obj) {
        log(3, str, obj, null, null);
    }

    public void logDebug(String str, Object obj, Object obj2) {
        log(3, str, obj, obj2, null);
    }

    public void logVerbose(String str, Object obj) {
        log(2, str, obj, null, null);
    }

    public void logVerbose(String str) {
        log(2, str, null, null, null);
    }

    public void logWarn(String str) {
        log(5, str, null, null, null);
    }

    public void logWarn(String str, Object obj) {
        log(5, str, obj, null, null);
    }

    public void logWarn(String str, Object obj, Object obj2) {
        log(5, str, obj, obj2, null);
    }

    public void logError(String str) {
        log(6, str, null, null, null);
    }

    public void logError(String str, Object obj, Object obj2) {
        log(6, str, obj, obj2, null);
    }

    public void logError(String str, Object obj) {
        log(6, str, obj, null, null);
    }

    public HitLogger(AnalyticsContext analyticsContext) {
        Objects.requireNonNull(analyticsContext, "null reference");
        this.target = analyticsContext;
    }
}
