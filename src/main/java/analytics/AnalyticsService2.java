/*
 * Packs several unrelated roles into one class, each set up by its own constructor or factory and
 * each reading the untyped fields context and parent in its own way: config holder, HTTP stream
 * client, local dispatch service, symbol scope, symbol/value pair and completion callback. In the
 * dispatch path, onStartCommand frees the registry wake lock, and a dispatch intent leads to
 * dispatch. That method wraps this instance and a DispatchRunnable in a callback and submits a
 * DispatchTask to the tracker's executor, and handleError later posts that runnable. Scopes form a
 * chain through parent, and lookups walk it outward. A method works only on an instance built for
 * its role, since each access casts the fields.
 */
package analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;

import com.google.android.gms.common.internal.Preconditions;

import d7.WakeLock;
import app.version.Format;
import app.tasks.DispatchTask;
import u5.ExecutorHolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class AnalyticsService2<T extends Context & TaskHost> implements NetworkClient {

    /**
     * Depends on the role: the host, a ConfigState, an open InputStream, a symbol map, a symbol or
     * another instance; the casts that store these do not enforce the bound on T.
     */
    public T context;
    /**
     * The role's partner object: the app, an HttpURLConnection, the enclosing scope, a boxed
     * value, a Runnable or a map.
     */
    public Object parent;

    /**
     * Symbol/value pair: context gets a symbol holding the name and default, parent the boxed
     * current value, so ofInt("n", 5, 0) stores IntSymbol("n", 0) and 5.
     */
    public static AnalyticsService2 ofInt(String name, int value, int defaultValue) {
        return new AnalyticsService2<>(new e6.IntSymbol(name, Integer.valueOf(defaultValue)), Integer.valueOf(value));
    }

    public static AnalyticsService2 ofLong(String name, long value, long defaultValue) {
        return new AnalyticsService2<>(new e6.LongSymbol(name, Long.valueOf(defaultValue)), Long.valueOf(value));
    }

    public static AnalyticsService2 ofString(String name, String value, String defaultValue) {
        return new AnalyticsService2<>(new e6.StringSymbol(name, defaultValue), value);
    }

    public static AnalyticsService2 ofBoolean(String name, boolean value, boolean defaultValue) {
        return new AnalyticsService2<>(new e6.BooleanSymbol(name, Boolean.valueOf(defaultValue)), Boolean.valueOf(value));
    }

    /**
     * Works only on the ConfigState role; an unknown name changes nothing and is logged as a
     * warning through the app's logger, as in the two setters below.
     */
    public void setStringConfig(String name, String value) {
        if ("ga_appName".equals(name)) {
            ((ConfigState) (Object) this.context).appName = value;
            return;
        }
        if ("ga_appVersion".equals(name)) {
            ((ConfigState) (Object) this.context).appVersion = value;
            return;
        }
        if ("ga_logLevel".equals(name)) {
            ((ConfigState) (Object) this.context).logLevel = value;
            return;
        }
        ((AnalyticsApp) this.parent).getLogger().logWarn("String xml configuration name not recognized", name);
    }

    public void setBooleanConfig(String name, boolean value) {
        if ("ga_dryRun".equals(name)) {
            ((ConfigState) (Object) this.context).dryRun = (value ? 1 : 0);
            return;
        }
        ((AnalyticsApp) this.parent).getLogger().logWarn("Bool xml configuration name not recognized", name);
    }

    public void setIntConfig(String name, int value) {
        if ("ga_dispatchPeriod".equals(name)) {
            ((ConfigState) (Object) this.context).dispatchPeriod = value;
            return;
        }
        ((AnalyticsApp) this.parent).getLogger().logWarn("Int xml configuration name not recognized", name);
    }

    /**
     * Closes the stream before disconnecting; an IOException from close is logged and swallowed so
     * disconnect still runs, and each step is skipped when openStream never set its field.
     */
    public void close2() {
        HttpURLConnection httpURLConnection = (HttpURLConnection) this.parent;
        try {
            Object inputStream = this.context;
            if (inputStream != null) {
                ((InputStream) inputStream).close();
            }
        } catch (IOException e) {
            String message = String.valueOf(e.getMessage());
            Log2.error(message.length() != 0 ? "HttpUrlConnectionNetworkClient: Error when closing http input stream: ".concat(message) : new String("HttpUrlConnectionNetworkClient: Error when closing http input stream: "), e);
        }
        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Every path returns 2, the platform's START_NOT_STICKY, so a killed service is not restarted
     * with a null intent.
     */
    public int onStartCommand(Intent intent, int i) {
        try {
            // Holding the registry lock keeps the isHeld check and the release atomic against
            // other code using that lock, and a SecurityException is ignored so the start goes on.
            synchronized (WakeLockRegistry.lock) {
                WakeLock wakeLock = WakeLockRegistry.wakeLock;
                if (wakeLock != null && wakeLock.powerWakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        } catch (SecurityException ex) {
        }
        HitLogger logger = AnalyticsApp.getInstance(this.context).getLogger();
        if (intent == null) {
            logger.logWarn("AnalyticsService started with null intent");
            return 2;
        }
        String action = intent.getAction();
        logger.log(2, "Local AnalyticsService called. startId, action", Integer.valueOf(i), action, null);
        // Other actions are only logged; nothing stops the service for them.
        if ("com.google.android.gms.analytics.ANALYTICS_DISPATCH".equals(action)) {
            dispatch(new DispatchRunnable(this, i, logger));
        }
        return 2;
    }

    /**
     * checkInitialized runs before the executor is read; the runnable reaches handleError through
     * the wrapping instance, whose context is this service.
     */
    public void dispatch(Runnable runnable) {
        T context2 = this.context;
        Tracker tracker = AnalyticsApp.getInstance((Context) context2).getTracker();
        AnalyticsService2 analyticsService2 = new AnalyticsService2<>(this, runnable);
        tracker.checkInitialized();
        ExecutorHolder executorHolder = tracker.getExecutorHolder();
        DispatchTask dispatchTask = new DispatchTask(tracker, analyticsService2);
        Objects.requireNonNull(executorHolder);
        executorHolder.executor.submit(dispatchTask);
    }

    // Completion callback: context holds the dispatching service, parent the runnable to post.
    public AnalyticsService2(AnalyticsService2 service, Runnable runnable) {
        this.context = (T) (Object) service;
        this.parent = runnable;
    }

    /**
     * Config role: the setters fill the fresh ConfigState and log unknown names through the app
     * held in parent.
     */
    public AnalyticsService2(AnalyticsApp context) {
        this.parent = context;
        this.context = (T) (Object) new ConfigState();
    }

    /**
     * The first answer, including false when the component is missing, is cached in serviceEnabled
     * for the process, so later enable or disable changes are not seen.
     */
    public static boolean isServiceEnabled(Context context) {
        Objects.requireNonNull(context, "null reference");
        Boolean bool = serviceEnabled;
        if (bool != null) {
            return bool.booleanValue();
        }
        boolean z = false;
        try {
            ServiceInfo serviceInfo = context.getPackageManager().getServiceInfo(new ComponentName(context, "com.google.android.gms.analytics.AnalyticsService"), 0);
            if (serviceInfo != null && serviceInfo.enabled) {
                z = true;
            }
        } catch (PackageManager.NameNotFoundException unused) {
        }
        serviceEnabled = Boolean.valueOf(z);
        return z;
    }

    public static Boolean serviceEnabled;

    /**
     * Kind 6 gives an empty root scope, 7 a HashMap in parent, 8 a ConcurrentHashMap (initial
     * capacity 16, load factor 0.75, concurrency level 10) with a ReferenceQueue in context; any
     * other kind leaves context null.
     */
    public AnalyticsService2(int kind) {
        if (kind != 6) {
            if (kind != 7) {
                if (kind != 8) {
                    this.context = null;
                    return;
                }
                this.parent = new ConcurrentHashMap<>(16, 0.75F, 10);
                this.context = (T) (Object) new ReferenceQueue<>();
                return;
            }
            this.parent = new HashMap<>();
            return;
        }
        // Same as a symbol scope without a parent.
        this.context = null;
        this.parent = null;
    }

    /**
     * Child scope: it has no map until addSymbol, so each lookup falls through to parent.
     */
    public AnalyticsService2(AnalyticsService2 parent) {
        this.context = null;
        this.parent = parent;
    }

    /**
     * getResponseCode performs the request; the connection goes into parent first so close2 can
     * disconnect even when this throws. Both timeouts are 20000 ms, or 20 seconds.
     */
    public InputStream openStream(String url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setReadTimeout(20000);
        httpURLConnection.setConnectTimeout(20000);
        this.parent = httpURLConnection;
        HttpURLConnection httpURLConnection2 = (HttpURLConnection) this.parent;
        int responseCode = httpURLConnection2.getResponseCode();
        if (responseCode == 200) {
            this.context = (T) (Object) httpURLConnection2.getInputStream();
            return (InputStream) (Object) this.context;
        }
        String message = Format.concat(25, "Bad response: ", responseCode);
        // 404 and 503 get their own exception types; any other non-200 code, such as 500, ends in
        // a plain IOException.
        if (responseCode == 404) {
            throw new FileNotFoundException(message);
        }
        if (responseCode == 503) {
            throw new HttpStatusException(message);
        }
        throw new IOException(message);
    }

    /**
     * With x == 2 both fields hold the application context, which must not be null; otherwise
     * context keeps the given context and parent gets a new BaseMap.
     */
    public AnalyticsService2(Context context, int x) {
        if (x != 2) {
            this.context = (T) context;
            this.parent = new BaseMap();
            return;
        }
        Context context2 = context.getApplicationContext();
        Preconditions.checkNotNull(context2, "Application context can't be null");
        this.context = (T) context2;
        this.parent = context2;
    }

    public AnalyticsService2(e6.Symbol wrapper, Object obj) {
        this.context = (T) (Object) wrapper;
        this.parent = obj;
    }

    /**
     * The nearest scope that defines key wins: if both this scope and its parent bind "a", the
     * child's value is returned; reaching the root without a match throws.
     */
    public Value<?> getSymbol(String key) {
        AnalyticsService2 current = this;
        do {
            Object map = current.context;
            // containsKey rather than a null check on get, so a key bound to null still counts as
            // defined and stops the walk.
            if (map != null && ((Map) map).containsKey(key)) {
                return (Value<?>) ((Map) current.context).get(key);
            }
            current = (AnalyticsService2) current.parent;
        } while (current != null);
        String name = String.valueOf(key);
        throw new IllegalStateException(name.length() != 0 ? "Trying to get a non existent symbol: ".concat(name) : new String("Trying to get a non existent symbol: "));
    }

    /**
     * Same outward walk as getSymbol, but answers false instead of throwing.
     */
    public boolean hasSymbol(String key) {
        AnalyticsService2 current = this;
        do {
            Object map = current.context;
            if (map != null && ((Map) map).containsKey(key)) {
                return true;
            }
            current = (AnalyticsService2) current.parent;
        } while (current != null);
        return false;
    }

    /**
     * Binds only in this scope, replacing any local entry and shadowing outer ones; the map is
     * created on first use.
     */
    public void addSymbol(String name, Value<?> value) {
        if (this.context == null) {
            this.context = (T) (Object) new HashMap<>();
        }
        ((Map<String, Value>) this.context).put(name, value);
    }

    /**
     * Rebinds in the nearest scope that already defines name and never creates a binding, so an
     * undeclared name throws.
     */
    public void updateSymbol(String name, Value<?> newSymbol) {
        AnalyticsService2 current = this;
        do {
            Object map = current.context;
            if (map != null && ((Map) map).containsKey(name)) {
                ((Map<String, Value>) current.context).put(name, newSymbol);
                return;
            }
            current = (AnalyticsService2) current.parent;
        } while (current != null);
        String key = String.valueOf(name);
        throw new IllegalStateException(key.length() != 0 ? "Trying to modify a non existent symbol: ".concat(key) : new String("Trying to modify a non existent symbol: "));
    }

    /**
     * Posts the stored Runnable on the Handler held in the wrapped service's parent, so the
     * dispatch completion still runs when an error is reported.
     */
    @Override
    public void handleError(Throwable e) {
        ((Handler) ((AnalyticsService2) (Object) this.context).parent).post((Runnable) this.parent);
    }

}
