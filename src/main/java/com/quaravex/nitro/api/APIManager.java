/*
 * Turns the API configuration from SettingsManager into one Retrofit proxy per configured service,
 * all sharing a single OkHttpClient whose interceptor adds headers and renews the access token
 * after a 401. Callers name a service and a method as strings. getCall finds the proxy method by
 * reflection, appends the service's default parameters and produces a Call. performCall runs that
 * Call either with a callback or blocking, and retries timeouts up to the service's configured
 * count. Downloads run one at a time: mCurrentDownload holds the active one, later requests wait
 * in a FIFO queue, and the pause and cancel flags are checked while the body is copied to disk.
 * The failure paths and onDownloadHalted both end in onDownloadFinished, which starts the next
 * queued request.
 */
package com.quaravex.nitro.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticPublicationsProvider;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.download.DownloadForegroundService;
import com.quaravex.nitro.download.DownloadRequest;
import com.quaravex.nitro.download.FileDownloadingProgressEvent;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.templates.RenderableWebView;
import com.quaravex.nitro.templates.WebViewClientDelegate;
import com.quaravex.nitro.tools.FileUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

import okio.Buffer;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIManager {
    /**
     * Created eagerly when the class loads, so the constructor's configuration reads run at that
     * moment. If building the client throws, the class initializer fails and getInstance is
     * unusable from then on.
     */
    private static APIManager ourInstance = new APIManager();

    /**
     * Keyed by the service name as it appears under "services" in the API config. Entries are
     * added only in the constructor, and only for services whose interface class could be loaded.
     */
    private HashMap<String, ServiceLookup> mServiceLookUp;
    public static final String KEY_API_KEY = "apiKey";
    public static final String KEY_BASE_URL = "baseURL";
    private static final String KEY_CERTIFICATES = "certificates";
    private static final String KEY_DEFAULT_PARAMS = "defaultParams";
    private static final String KEY_HOST = "host";
    private static final String KEY_ISSUER_NAME = "issuer";
    public static final String KEY_LANGUAGE = "lang";
    public static final String KEY_LOGIN_PARAMS = "loginParams";
    private static final String KEY_NUMBER_OF_RETRIES = "numberOfRetries";
    private static final String KEY_PATH_PREFIX = "pathPrefix";
    private static final String KEY_PINNED_CERTIFICATES = "pinnedCertificates";
    public static final String KEY_QUERY = "query";
    public static final String KEY_REQUEST_PARAMETERS = "requestParams";
    public static final String KEY_SERVICES = "services";
    public static final String KEY_HTTP_STATUS_CODE = "httpStatusCode";
    public static final String KEY_INCLUDE_CONTENT_TYPES = "inclContTypes";
    public static final String KEY_INCLUDE_CANCELLED = "inclCancelled";
    public static final String KEY_ERROR = "error";

    private static final String KEY_RESPONSE_ON_BACKGROUND_THREAD = "responseOnBackgroundThread";


    /**
     * Null means no download is active. While it is non-null, enqueueDownload queues other
     * articles instead of starting them, and pause or cancel act on it directly.
     */
    private DownloadOperation mCurrentDownload;

    /**
     * Set by pauseDownload and read by the copy loop in downloadFile and by enqueueDownload. It is
     * reset to false in onDownloadFinished and in enqueueDownload's cancelled-or-paused branch.
     */
    private boolean mShouldPause;
    /**
     * Works like mShouldPause, except that a halted copy also deletes the partial file, so the
     * article cannot resume from a byte offset.
     */
    private boolean mShouldCancel;

    /**
     * Created lazily by getQueue, and only the DOWNLOAD key is used. A LinkedHashSet keeps
     * insertion order, so popping position 0 gives first-in-first-out, and a request equal to one
     * already queued is not added twice.
     */
    private Hashtable<CALL_TYPE, LinkedHashSet<Object>> mQueue;

    public interface ApiManagerCallback extends Serializable {
        int NO_ENOUGH_DISK_SPACE = -10;
        int EXTERNAL_STORAGE_NOT_WRITABLE = -20;

        /**
         * headers is an empty map on failures from performCall and null for download callbacks.
         * httpStatusCode is the HTTP code, -1 for a network failure and -2 when the call could not
         * be built or started.
         */
        void onResult(Call<?> call, HashMap<String, String> headers, Object response, Object error, int httpStatusCode);
    }

    /**
     * Key of the queue table; downloads are the only queued kind.
     */
    public enum CALL_TYPE {
        DOWNLOAD
    }


    /**
     * Converts org.json values parsed from responses into Gson JsonObject or JsonArray trees
     * before they reach callbacks.
     */
    private Gson mGson;

    /**
     * Bundles a service proxy with its configured retry limit and a per-name Method cache, which
     * getMethodToInvoke checks before its reflective lookup.
     */
    public class ServiceLookup {
        private Object service;
        private HashMap<String, Method> methodCache;
        private int numberOfRetries;

        public ServiceLookup(Object service) {
            this.service = service;
            methodCache = new HashMap<String, Method>();
        }

        public HashMap<String, Method> getMethodCache() {
            return methodCache;
        }

        public int getNumberOfRetries() {
            return numberOfRetries;
        }

        public Object getService() {
            return service;
        }

        public void setService(Object service) {
            this.service = service;
        }

        public void setMethodCache(HashMap<String, Method> methodCache) {
            this.methodCache = methodCache;
        }

        public void setNumberOfRetries(int numberOfRetries) {
            this.numberOfRetries = numberOfRetries;
        }
    }

    /**
     * Size of both the copy buffer and the BufferedInputStream buffer used when writing a download
     * to disk.
     */
    private static final int DATA_SIZE = 4096;
    /**
     * Holds the body of the active download from its successful response until onDownloadFinished
     * clears it; getDownloadResponseBody exposes it.
     */
    private ResponseBody mDownloadResponseBody;

    public static APIManager getInstance() {
        return ourInstance;
    }

    /**
     * Every service gets the same OkHttpClient, so timeouts, pinning and the auth interceptor
     * apply to all of them. A service whose class cannot be found is logged and left out of the
     * lookup, and later calls to it fail inside getCall.
     */
    private APIManager() {

        mServiceLookUp = new HashMap<>();
        mGson = new Gson();
        final OkHttpClient client = buildOkHttpClient();
        JsonObject config = SettingsManager.getInstance().getAPIConfig();
        JsonObject servicesConfig = config.get(KEY_SERVICES).getAsJsonObject();
        for (String serviceName : servicesConfig.keySet()) {
            JsonObject serviceConfig = servicesConfig.get(serviceName).getAsJsonObject();
            Class serviceClass = getRetrofitClass(serviceName, serviceConfig);
            if (serviceClass != null) {
                String subPath = serviceConfig.has(KEY_PATH_PREFIX) ? serviceConfig.get(KEY_PATH_PREFIX).getAsString() : null;
                // For example, baseURL "a/" with pathPrefix "b/" becomes "a/b/"; without a prefix
                // the baseURL is used alone. Retrofit requires a base URL that ends in a slash, so
                // the combined value must end with one.
                String baseUrl = String.format("%s%s", serviceConfig.get(KEY_BASE_URL).getAsString(), subPath != null ? subPath : "");
                boolean responseOnBackgroundThread = serviceConfig.has(KEY_RESPONSE_ON_BACKGROUND_THREAD) && serviceConfig.get(KEY_RESPONSE_ON_BACKGROUND_THREAD).getAsBoolean();
                // Zero, the default, means no retries: the first failure gives shouldRetry(1,
                // service), which checks 1 < 0 and is false.
                int numberOfRetries = serviceConfig.has(KEY_NUMBER_OF_RETRIES) ? serviceConfig.get(KEY_NUMBER_OF_RETRIES).getAsInt() : 0;

                LoggerManager.debug("Service %s: %s", serviceName, baseUrl);

                Retrofit.Builder builder = new Retrofit.Builder().client(client).baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create(new Gson()));
                // callbacks come on the main thread, as Retrofit's Android platform delivers them, unless the
                // service asks for a background thread
                builder.callbackExecutor(responseOnBackgroundThread ? Executors.newSingleThreadExecutor()
                        : new android.os.Handler(android.os.Looper.getMainLooper())::post);
                // create returns a dynamic proxy that implements the service interface.
                // getMethodToInvoke later looks up that proxy's class for the declared method to
                // call.
                Object object = builder.build().create(serviceClass);
                ServiceLookup lookup = new ServiceLookup(object);
                lookup.setNumberOfRetries(numberOfRetries);
                mServiceLookUp.put(serviceName, lookup);
            }
        }
    }

    /**
     * Derives the interface class from the service name. "news" becomes "NewsService" in
     * com.quaravex.nitro.api, and "lcmWeb" maps to "LcmService". A configured packageName is
     * prefixed as is, so it must end with a dot. The class is loaded without being initialized. A
     * missing class is logged and null is returned. An empty service name makes substring throw.
     */
    private Class<Retrofit> getRetrofitClass(String serviceName, JsonObject serviceConfig) {
        if (serviceName.equals("lcmWeb")) {
            serviceName = "lcm";
        }

        String serviceClassName = serviceName.substring(0, 1).toUpperCase() + serviceName.substring(1) + "Service";

        String pkgName;
        JsonElement pkgNameNode = serviceConfig.get("packageName");
        if (pkgNameNode != null) {
            pkgName = pkgNameNode.getAsString();
        } else {
            pkgName = "com.quaravex.nitro.api.";
        }

        Class<Retrofit> serviceClass = null;
        try {
            serviceClass = (Class<Retrofit>) Class.forName(pkgName + serviceClassName, false, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            LoggerManager.error(e, e.getMessage());
        }
        return serviceClass;
    }

    /**
     * Interceptors run in the order they are added, so HttpInterceptor is outermost and its
     * proceed passes through the issuer check. Pinning is set up only when pinnedCertificates is
     * non-empty, and a null interceptor or pinner then throws out of the constructor.
     */
    private OkHttpClient buildOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(new HttpInterceptor());
        TimeUnit unit = TimeUnit.SECONDS;
        builder.connectTimeout(30L, unit);
        builder.readTimeout(30L, unit);
        if (shouldVerifyCertificates()) {
            Interceptor interceptor = buildCertificateIssuerVerificationInterceptor();
            if (interceptor == null) {
                throw new IllegalArgumentException("interceptor == null");
            }
            builder.addInterceptor(interceptor);
            CertificatePinner certificatePinner = buildHttpsCertificatePinner();
            Objects.requireNonNull(certificatePinner, "certificatePinner == null");
            builder.certificatePinner(certificatePinner);
        }
        builder = enableTls12OnPreLollipop(builder);
        return builder.build();
    }

    /**
     * Applies only below SDK 22. It installs a TLS 1.2 socket factory backed by the platform's
     * default trust store, passed as a null KeyStore, and uses the first trust manager returned.
     * The connection specs are tried in list order when a handshake fails. Any exception is logged
     * and the builder is returned with whatever settings were already applied.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT < 22) {
            try {
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

                // force the TLS 1.2 protocol to be enabled.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null key managers, trust managers and random source make the context use the
                // platform defaults.
                sc.init(null, null, null);
                Tls12SocketFactory factory = new Tls12SocketFactory(sc.getSocketFactory());
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];
                Objects.requireNonNull(trustManager, "trustManager == null");
                client.sslSocketFactory(factory, trustManager);

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // Also regular TLS1.2 on pre lollipop devices is broken on servers that
                // run ancient TLS1 or SSLv3, therefore add them as fallback
                ConnectionSpec tls10 = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.SSL_3_0)
                        .build();

                // Order matters: the TLS 1.2 spec is attempted first, then the fallback spec, then
                // OkHttp's compatible set, then plain HTTP.
                List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
                specs.add(cs);
                specs.add(tls10);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                LoggerManager.error("OkHttpTLSCompat Error while setting TLS 1.2 = " + exc);
            }
        }
        return client;
    }

    /**
     * Adds every certificate string of every host entry as a pin for that host; hosts without a
     * certificates array are skipped. Each string must be in the form
     * CertificatePinner.Builder.add accepts, a hash algorithm prefix followed by a base64 hash. An
     * empty or missing list yields the default pinner, which pins nothing.
     */
    private CertificatePinner buildHttpsCertificatePinner() {
        JsonArray pinnedCertificates = NitroApplication.getInstance().getSettingsManager().getAPIConfig().getAsJsonArray(KEY_PINNED_CERTIFICATES);
        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        if (pinnedCertificates == null || pinnedCertificates.size() == 0) {
            return CertificatePinner.DEFAULT;
        }
        for (JsonElement itemPinnedCertificate : pinnedCertificates) {
            String host = itemPinnedCertificate.getAsJsonObject().get(KEY_HOST).getAsString();
            JsonArray arrayNode = itemPinnedCertificate.getAsJsonObject().getAsJsonArray(KEY_CERTIFICATES);
            if (arrayNode == null || arrayNode.size() == 0) {
                continue;
            }
            String[] certs = new String[arrayNode.size()];
            for (int i = 0; i < certs.length; i++) {
                certs[i] = arrayNode.get(i).getAsString();
            }
            for (String cert : certs) {
                builder.add(host, cert);
            }
        }
        return builder.build();
    }

    /**
     * Registers the expected issuer for each pinned host entry that has both a non-empty host and
     * an issuer. It is reached only when shouldVerifyCertificates found a non-empty array, so the
     * loop never sees null. An entry without a host makes getAsString throw on the missing
     * element.
     */
    private Interceptor buildCertificateIssuerVerificationInterceptor() {
        CertificateIssuerVerificationInterceptor.Builder builder = new CertificateIssuerVerificationInterceptor.Builder();
        JsonArray certificatesDataList = NitroApplication.getInstance().getSettingsManager().getAPIConfig().getAsJsonArray("pinnedCertificates");
        for (JsonElement item : certificatesDataList) {
            String host = item.getAsJsonObject().get("host").getAsString();
            JsonElement issuerName = item.getAsJsonObject().get("issuer");
            if (issuerName != null && !TextUtils.isEmpty(host)) {
                builder.add(host, issuerName.getAsString());
            }
        }
        return builder.build();
    }

    public static Context getApplicationContext() {
        return NitroApplication.getInstance();
    }

    /**
     * For each entry, the key is looked up in data. If a value is found, it is stored under the
     * entry's value as a string; otherwise the entry is copied unchanged. For example, with params
     * {"k":"n"}, a lookup of 7 gives {"n":"7"}, and a null lookup gives {"k":"n"}. A null params
     * or data yields an empty map.
     */
    public static HashMap<String, String> generateStructureCustomParams(HashMap<String, String> params,
                                                                        HashMap<String, Object> data) {
        HashMap<String, String> customParams = new HashMap<>();
        if (params != null && data != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                Object value = Utils.getObjectForKeyPath(data, entry.getKey());
                if (value != null) {
                    customParams.put(entry.getValue(), value.toString());
                } else {
                    customParams.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return customParams;
    }

    /**
     * When a header name repeats, each later value overwrites the earlier one, so only the last
     * value for that name survives.
     */
    private HashMap<String, String> convertResponseHeadersToMap(Headers headers) {
        HashMap<String, String> headersMap = new HashMap<>();
        if (headers == null || headers.size() == 0) {
            return headersMap;
        }
        for (int i = 0; i < headers.size(); i++) {
            headersMap.put(headers.name(i), headers.value(i));
        }
        return headersMap;
    }

    /**
     * Removes the first queued request with the same article id. The break is required because
     * continuing a for-each after removing from the set would throw
     * ConcurrentModificationException. The request's callback is told 200 whether or not a match
     * was found.
     */
    private void removeDownloadItemFromQueue(DownloadRequest downloadRequest) {
        LinkedHashSet<Object> queuedDownloadItems = getQueue().get(CALL_TYPE.DOWNLOAD);
        if (queuedDownloadItems != null && !queuedDownloadItems.isEmpty()) {
            for (Object item : queuedDownloadItems) {
                DownloadRequest downloadItem = (DownloadRequest) item;
                if (downloadItem.getArticleId().equals(downloadRequest.getArticleId())) {
                    queuedDownloadItems.remove(downloadItem);
                    break;
                }
            }
        }
        notifyCallback(downloadRequest, null, null, null, 200);
    }

    /**
     * Serialises the body into an okio Buffer and decodes it as UTF-8 for logging; a null body or
     * a write failure gives the placeholder text.
     */
    private String getRequestBody(RequestBody requestBody) {
        if (requestBody == null) {
            return "Empty Body";
        }
        try {
            final Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "Empty Body";
        }
    }

    private String getLoggableHeaders(Headers headers) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            // keep credentials out of the log
            String value = "Authorization".equalsIgnoreCase(name) ? "<redacted>" : headers.value(i);
            builder.append(name).append(": ").append(value).append('\n');
        }
        return builder.toString();
    }

    private void logRequest(Request request) {
        if (request == null) {
            return;
        }
        LoggerManager.debug(String.format("HTTP-Request-%1s: %2$s \n-- Headers: \n%3$s\n-- Body: \n%4$s\n",
                request.method(),
                request.url().url(),
                getLoggableHeaders(request.headers()),
                getRequestBody(request.body())));
    }

    /**
     * body is the already parsed JSON value, because the raw ResponseBody stream has been consumed
     * by then.
     */
    private void logResponse(Call<ResponseBody> call, Response<ResponseBody> response, Object body) {
        if (call == null || response == null) {
            return;
        }
        LoggerManager.debug(String.format("HTTP-Response: %1$s \n-- Status Code: %2$s \n-- Headers: \n%3$s\n-- Body: \n%4$s\n",
                call.request().url(),
                response.raw().code(),
                response.raw().headers(),
                body == null ? "Empty Body" : body));
    }

    /**
     * Defaults go in first and the caller's params overwrite them. For example, defaults {lang:en}
     * plus params {lang:de, q:x} give {lang:de, q:x}. A null params makes putAll throw.
     */
    public static HashMap<String, String> getCustomParamsForService(String service, HashMap<String, String> params) {
        HashMap<String, String> customParams = new HashMap<>();
        HashMap<String, String> defaultParams = getDefaultParamsForService(service);
        if (defaultParams != null) {
            customParams.putAll(defaultParams);
        }
        customParams.putAll(params);
        return customParams;
    }

    /**
     * Has three outcomes: an unconfigured service gets an empty map, a service with defaultParams
     * gets that map, and a configured service without them gets null. The difference matters in
     * getCall, which appends an empty map but appends nothing for null.
     */
    public static HashMap<String, String> getDefaultParamsForService(String service) {
        JsonObject config = NitroApplication.getInstance().getSettingsManager().getAPIConfig().get(KEY_SERVICES).getAsJsonObject();
        HashMap<String, String> params;
        if (!config.has(service)) {
            params = new HashMap<>();
        } else if (config.get(service).getAsJsonObject().has(KEY_DEFAULT_PARAMS)) {
            params = getDefaultParamsForService(service, KEY_DEFAULT_PARAMS);
        } else {
            params = null;
        }
        return params;
    }

    /**
     * Decides whether buildOkHttpClient adds the issuer interceptor and the certificate pinner.
     */
    private boolean shouldVerifyCertificates() {
        JsonArray pinnedCertificates = NitroApplication.getInstance().getSettingsManager().getAPIConfig().getAsJsonArray(KEY_PINNED_CERTIFICATES);
        return pinnedCertificates != null && pinnedCertificates.size() > 0;
    }

    /**
     * The value under key must be a JSON object, or getAsJsonObject throws. Utils.toMap's result
     * is cast unchecked to a String-to-String map.
     */
    public static HashMap<String, String> getDefaultParamsForService(String service, String key) {
        JsonObject config = NitroApplication.getInstance().getSettingsManager().getAPIConfig().get(KEY_SERVICES).getAsJsonObject();

        HashMap<String, String> params;
        if (!config.has(service)) {
            params = new HashMap<>();
        } else {
            JsonObject value = config.get(service).getAsJsonObject();
            if (value.has(key)) {
                params = (HashMap) Utils.toMap(value.get(key).getAsJsonObject());
            } else {
                params = null;
            }
        }
        return params;
    }

    /**
     * When the last argument is not a HashMap, the service's default params are appended as one
     * more argument. Any service method used with defaults therefore needs a trailing map
     * parameter. For example, args ("a") with defaults {k:v} become ("a", {k:v}). Any exception,
     * including an unknown service whose lookup is null, is logged, reported to the callback with
     * code -2, and answered with null.
     */
    private Call<ResponseBody> getCall(final String service, String method, final ApiManagerCallback callback, Object... args) {
        try {
            ServiceLookup lookup = mServiceLookUp.get(service);
            if (args.length == 0 || !(args[args.length - 1] instanceof HashMap)) {
                HashMap<String, String> serviceParams = getDefaultParamsForService(service);
                if (serviceParams != null) {
                    args = Arrays.copyOf(args, args.length + 1);
                    args[args.length - 1] = serviceParams;
                }
            }
            Method serviceMethod = getMethodToInvoke(false, method, service, args);
            LoggerManager.debug("Call " + service + "/" + method + "(" + TextUtils.join(",", args) + ")");
            // Invoking the proxy only creates the Call; nothing is sent until it is enqueued or
            // executed.
            return (Call<ResponseBody>) serviceMethod.invoke(lookup.getService(), args);
        } catch (Exception e) {
            LoggerManager.error(e, e.getMessage());
            if (callback != null) {
                callback.onResult(null, new HashMap<String, String>(), null, e, -2);
            }
            return null;
        }
    }

    /**
     * Wraps the caller's delegate so the web view reports cancel, failure and success through it,
     * then lets the flavor delegate load the URL.
     */
    public void performWebViewCall(RenderableWebView webview, final String urlStr, final WebViewClientDelegate webViewClientDelegate) {
        webview.setDelegate(new WebViewClientDelegate() {
            @Override
            public void onCanceled(String url, HashMap<String, Object> response) {
                webViewClientDelegate.onCanceled(url, response);
            }

            @Override
            public void onFailed(String url, HashMap<String, Object> error) {
                webViewClientDelegate.onFailed(url, error);
            }

            @Override
            public void onSuccess(String url, HashMap<String, Object> response) {
                webViewClientDelegate.onSuccess(url, response);
            }
        });
        NitroApplication.getInstance().getFlavorDelegate().loadRenderableWebView(webview, urlStr);
    }

    /**
     * Sends the call asynchronously and returns it, or returns null when getCall failed, in which
     * case the callback has already had -2. The retry counter lives in the anonymous callback, and
     * retries enqueue a clone of the first Call with this same callback, so the count carries
     * across attempts. With numberOfRetries 2: the first timeout makes the counter 1, and 1 < 2
     * retries; the second makes it 2, and 2 < 2 reports -1, for two attempts in all.
     */
    public Call<?> performCall(final String service, String method, final ApiManagerCallback callback, Object... args) {
        final Call<ResponseBody> result = getCall(service, method, callback, args);
        Callback<ResponseBody> retrofitCallback;
        if (result != null) {
            retrofitCallback = new Callback<ResponseBody>() {
                public int numberOfRetries = 0;

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (t != null) {
                        LoggerManager.error(t, t.getMessage());
                    }
                    boolean shouldRetry = isTimeOutException(t);
                    if (shouldRetry) {
                        boolean canRetryNumberOfAttempts = shouldRetry(++numberOfRetries, service);
                        if (canRetryNumberOfAttempts) {
                            // A Retrofit Call can run only once, so every retry uses a fresh
                            // clone.
                            result.clone().enqueue(this);
                        } else {
                            callback.onResult(call, new HashMap<String, String>(), null, t, -1);
                        }
                    } else {
                        callback.onResult(call, new HashMap<String, String>(), null, t, -1);
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // HttpStatusUtils decides which status codes count as timeouts. Once the
                        // retries are used up, such a response falls through and is handled like
                        // any other.
                        boolean shouldRetry = response != null && HttpStatusUtils.isTimeoutStatus(response.code());
                        if (shouldRetry) {
                            boolean canRetryNumberOfAttempts = shouldRetry(++numberOfRetries, service);
                            if (canRetryNumberOfAttempts) {
                                result.clone().enqueue(this);
                                return;
                            }
                        }

                        ResponseBody responseBody;

                        // Error responses have no body(), so their errorBody is parsed the same
                        // way and the status code tells the caller which one it got.
                        if (response.body() != null) {
                            responseBody = response.body();
                        } else {
                            responseBody = response.errorBody();
                        }
                        Object responseJsonObject = null;
                        // A content length of -1, meaning unknown, is still read; only an explicit
                        // 0 skips parsing and yields a null response object. string() reads the
                        // whole body and closes it.
                        if (responseBody != null && responseBody.contentLength() != 0) {
                            JSONTokener tokener = new JSONTokener(responseBody.string());
                            responseJsonObject = tokener.nextValue();
                        }
                        logResponse(call, response, responseJsonObject);
                        // nextValue may also return a String, Number, Boolean or JSONObject.NULL;
                        // those reach the callback as they are. Only objects and arrays are
                        // converted to Gson trees.
                        if (responseJsonObject instanceof JSONObject) {
                            responseJsonObject = mGson.fromJson(responseJsonObject.toString(), JsonObject.class);
                        } else if (responseJsonObject instanceof JSONArray) {
                            responseJsonObject = mGson.fromJson(responseJsonObject.toString(), JsonArray.class);
                        }
                        callback.onResult(call, convertResponseHeadersToMap(response.headers()), responseJsonObject, null, response.code());
                    } catch (IOException e) {
                        LoggerManager.error(e, e.getMessage());
                        callback.onResult(call, convertResponseHeadersToMap(response.headers()), null, e, response.code());
                    } catch (Exception e) {
                        LoggerManager.error(e, e.getMessage());
                        boolean shouldRetry = isTimeOutException(e);
                        if (shouldRetry) {
                            boolean canRetryNumberOfAttempts = shouldRetry(++numberOfRetries, service);
                            if (canRetryNumberOfAttempts) {
                                result.clone().enqueue(this);
                            } else {
                                callback.onResult(call, convertResponseHeadersToMap(response.headers()), null, e, response.code());
                            }
                        } else {
                            callback.onResult(call, convertResponseHeadersToMap(response.headers()), null, e, response.code());
                        }
                    }
                }
            };

            result.enqueue(retrofitCallback);
        }
        return result;
    }

    /**
     * UnknownHostException is counted along with the real timeouts, so a failed DNS lookup, as
     * when the device is offline, is also retried.
     */
    public static boolean isTimeOutException(Throwable t) {
        return (t instanceof SocketTimeoutException || t instanceof TimeoutException || t instanceof UnknownHostException);
    }

    /**
     * Blocking variant: execute runs on the calling thread, which must not be the main thread on
     * Android. The loop always makes one attempt, then repeats while the count of timed-out
     * attempts stays below the limit. With limit 2, two timeouts give counts 1 and 2 and the loop
     * stops. It returns the last response received, or null if no attempt produced one.
     */
    public Response<ResponseBody> performCall(final String service, String method, Object... args) {
        Call<ResponseBody> result = getCall(service, method, null, args);
        Response<ResponseBody> response = null;
        if (result != null) {
            int numberOfRetries = 0;
            while (numberOfRetries == 0 || shouldRetry(numberOfRetries, service)) {
                if (numberOfRetries != 0) {
                    // The first attempt uses the original Call; every repeat needs a clone because
                    // an executed Call cannot run again.
                    result = result.clone();
                }
                try {
                    response = result.execute();
                    boolean shouldContinue = response != null && (HttpStatusUtils.isTimeoutStatus(response.code()));
                    if (shouldContinue) {
                        numberOfRetries++;
                    } else {
                        break;
                    }
                } catch (Exception e) {
                    LoggerManager.error(e, e.getMessage());
                    boolean isTimeOutException = isTimeOutException(e);
                    if (isTimeOutException) {
                        numberOfRetries++;
                    } else {
                        break;
                    }
                }
            }
        }
        return response;
    }

    /**
     * An unknown service gets 0, so its calls are never retried.
     */
    private int getNumberOfRetries(String service) {
        ServiceLookup lookup = mServiceLookUp.get(service);
        if (lookup != null) {
            return lookup.getNumberOfRetries();
        }
        return 0;
    }

    /**
     * numberOfRetries is the number of failed attempts so far, and the strict comparison means a
     * limit of N allows N attempts in total.
     */
    private boolean shouldRetry(int numberOfRetries, String service) {
        LoggerManager.info("number of Retries for Service %s is %s", service, numberOfRetries);
        return numberOfRetries < getNumberOfRetries(service);
    }

    /**
     * Returns null when there is no services object or no entry for the service; a value that is
     * not a JSON object makes getAsJsonObject throw.
     */
    public static JsonObject getServiceConfig(String service) {
        JsonObject services = NitroApplication.getInstance().getSettingsManager().getAPIConfig().getAsJsonObject(KEY_SERVICES);
        if (services == null) {
            return null;
        }
        return services.getAsJsonObject(service);
    }

    /**
     * Walks services, the service, requestParams and key, and returns null at the first missing
     * level.
     */
    public static JsonObject getRequestConfig(String service, String key) {
        JsonObject services = NitroApplication.getInstance().getSettingsManager().getAPIConfig().getAsJsonObject(KEY_SERVICES);
        if (services == null) {
            return null;
        }
        JsonObject serviceObject = services.getAsJsonObject(service);
        if (serviceObject == null) {
            return null;
        }
        JsonObject requestParams = serviceObject.getAsJsonObject("requestParams");
        if (requestParams == null) {
            return null;
        }
        return requestParams.getAsJsonObject(key);
    }

    /**
     * Starts from byte 0, ignoring any partial file already on disk.
     */
    public void enqueueDownload(DownloadRequest downloadRequest) {
        enqueueDownload(downloadRequest, true);
    }

    /**
     * Derives the parameter types from the arguments through Utils.getParamsTypes. When
     * shouldAddArgToParams is set, one extra last slot is typed String for the download range
     * argument. The cache is checked by method name alone. Otherwise getDeclaredMethod on the
     * proxy class needs the derived types to match the declared ones exactly, because it does no
     * widening. An unknown service throws NullPointerException.
     */
    private Method getMethodToInvoke(boolean shouldAddArgToParams, String methodName, String serviceType, Object... objects) throws NoSuchMethodException {
        Class[] paramsTypes = null;
        if (objects != null) {
            int numberOfParameters = objects.length;
            numberOfParameters = (shouldAddArgToParams ? numberOfParameters + 1 : numberOfParameters);
            paramsTypes = Utils.getParamsTypes(numberOfParameters, objects);
        }
        if (shouldAddArgToParams) {
            if (paramsTypes == null) {
                paramsTypes = new Class[1];
            }
            paramsTypes[paramsTypes.length - 1] = String.class;
        }
        ServiceLookup lookup = mServiceLookUp.get(serviceType);
        Method serviceMethod = lookup.getMethodCache().get(methodName);
        if (serviceMethod == null) {
            serviceMethod = lookup.getService().getClass().getDeclaredMethod(methodName, paramsTypes);
        }
        return serviceMethod;
    }

    /**
     * Failure with an exception as the error; logs it before the shared failure handling.
     */
    public void onDownloadFailed(Call<?> call,
                                 Throwable throwable, DownloadRequest downloadRequest, int statusCode) {
        if (throwable != null) {
            LoggerManager.error(throwable, throwable.getMessage());
        }
        notifyDownloadFailed(call, throwable, downloadRequest, statusCode);
    }

    /**
     * Failure with a message as the error; an empty message is not logged but is still passed on.
     */
    public void onDownloadFailed(Call<?> call, String errorMessage, DownloadRequest downloadRequest, int statusCode) {
        if (!TextUtils.isEmpty(errorMessage)) {
            LoggerManager.error(errorMessage);
        }
        notifyDownloadFailed(call, errorMessage, downloadRequest, statusCode);
    }

    /**
     * The order matters. The article is marked failed, its callback hears of it, and only then
     * does onDownloadFinished clear the active download and start the next queued one.
     */
    private void notifyDownloadFailed(Call<?> call,
                                      Object error, DownloadRequest downloadRequest, int statusCode) {
        Library.getStateManager().failOperation(downloadRequest.getArticleData(), ArticleState.DOWNLOADING);
        notifyCallback(downloadRequest, call, null, error, statusCode);
        onDownloadFinished();
    }

    /**
     * Download callbacks always get null headers. A request without a callback is skipped
     * silently.
     */
    public void notifyCallback(DownloadRequest downloadRequest, Call<?> call,
                               Object response, Object error, int statusCode) {
        if (downloadRequest != null && downloadRequest.getCallback() != null) {
            downloadRequest.getCallback().onResult(call, null, response, error, statusCode);
        }
    }

    /**
     * Clears all per-download state first, so enqueueDownload sees no active download and starts
     * the popped request at once. A request marked resume continues from its partial file; any
     * other starts over. If that request also fails at once, its failure calls back into this
     * method, so a run of failing requests drains the queue in one go.
     */
    public void onDownloadFinished() {
        mCurrentDownload = null;
        mShouldCancel = false;
        mShouldPause = false;
        mDownloadResponseBody = null;
        if (getQueue() != null && !getQueue().isEmpty()) {
            LinkedHashSet<Object> queuedItems;
            if (getQueue().get(CALL_TYPE.DOWNLOAD) != null) {
                queuedItems = getQueue().get(CALL_TYPE.DOWNLOAD);
                if (!queuedItems.isEmpty()) {
                    DownloadRequest downloadRequest = (DownloadRequest) popQueueItem(CALL_TYPE.DOWNLOAD, 0);
                    enqueueDownload(downloadRequest, !downloadRequest.isResume());
                }
            }
        }
    }


    /**
     * A request that is not the active download is marked paused and removed from the queue, with
     * a 200 callback. For the active one, the call is dropped if it has not run yet, the caller's
     * callback replaces the old one, the pause flag stops the copy loop at its next chunk, and the
     * foreground service is sent the pause action.
     */
    public void pauseDownload(DownloadRequest downloadRequest) {
        if (mCurrentDownload == null || downloadRequest == null) {
            return;
        }
        Library.getStateManager().pauseOperation(downloadRequest.getArticleData(), ArticleState.DOWNLOADING);
        if (!mCurrentDownload.downloadRequest.getArticleId().equals(downloadRequest.getArticleId())) {
            LoggerManager.debug("pause Download with article id %s by removing from queue", downloadRequest.getArticleId());
            removeDownloadItemFromQueue(downloadRequest);
            return;
        }
        LoggerManager.debug("pause Download with article id %s", downloadRequest.getArticleId());

        if (!mCurrentDownload.downloadInProgress && (mCurrentDownload.call != null && !mCurrentDownload.call.isExecuted())) {
            if (mCurrentDownload.call != null) {
                mCurrentDownload.call.cancel();
            }
            mCurrentDownload.call = null;
            LoggerManager.debug("pause Download not started with article id %s", downloadRequest.getArticleId());
        }

        mCurrentDownload.downloadRequest.setCallback(downloadRequest.getCallback());
        mShouldPause = true;
        DownloadForegroundService.startDownloadService(getApplicationContext(), -1, 0,
                DownloadForegroundService.PAUSE_ACTION);
    }

    /**
     * Does nothing when no download is active. The queue is cleared right after the cancel so
     * that, when the active download halts, onDownloadFinished finds no queued request to start.
     */
    public void cancelAllDownloads() {
        if (mCurrentDownload == null) {
            return;
        }
        cancelDownload(mCurrentDownload.downloadRequest);
        clearDownloadQueue();
    }

    /**
     * Matches only the active download; this overload leaves queued requests with the same id
     * untouched.
     */
    public void cancelDownload(String articleId) {
        if (mCurrentDownload == null) {
            return;
        }
        if (mCurrentDownload.downloadRequest.getArticleId()
                .equals(articleId)) {
            cancelDownload(mCurrentDownload.downloadRequest);
        }
    }

    private void clearDownloadQueue() {
        LinkedHashSet<Object> downloadQueue = getQueue().get(CALL_TYPE.DOWNLOAD);
        if (downloadQueue != null && !downloadQueue.isEmpty()) {
            downloadQueue.clear();
        }
    }

    /**
     * The article is marked cancelled first in every case. A request that is not active is removed
     * from the queue and reported with 200. For the active one, the cancel flag stops the copy
     * loop, and the partial file is deleted afterwards, so a later request for this article starts
     * from scratch.
     */
    public void cancelDownload(DownloadRequest downloadRequest) {
        if (downloadRequest == null) {
            LoggerManager.debug("cancel Download with null download request");
            return;
        }
        LoggerManager.debug("cancel download article id %s", downloadRequest.getArticleId());
        Library.getStateManager().cancelOperation(downloadRequest.getArticleData(), ArticleState.DOWNLOADING);
        if (mCurrentDownload == null ||
                !mCurrentDownload.downloadRequest.getArticleId().equals(downloadRequest.getArticleId())) {
            LoggerManager.debug("cancel download remove from Queue article id %s", downloadRequest.getArticleId());
            removeDownloadItemFromQueue(downloadRequest);
            return;
        }

        // A call that has not run yet is cancelled; its onFailure then sees isCanceled and reports
        // 200 through onDownloadFailed.
        if (!mCurrentDownload.downloadInProgress && (mCurrentDownload.call != null && !mCurrentDownload.call.isExecuted())) {
            if (mCurrentDownload.call != null) {
                mCurrentDownload.call.cancel();
            }
        }

        LoggerManager.debug("cancel download article id %s", downloadRequest.getArticleId());
        mCurrentDownload.downloadRequest.setCallback(downloadRequest.getCallback());
        mShouldCancel = true;
        DownloadForegroundService.startDownloadService(getApplicationContext(), -1, 0
                , DownloadForegroundService.CANCEL_ACTION);
    }

    /**
     * The resume mark also matters if the request has to wait, because onDownloadFinished passes
     * !isResume() as downloadFromStart when it pops it.
     */
    public void resumeDownload(DownloadRequest downloadRequest) {
        LoggerManager.debug("resume Download for article id %s", downloadRequest.getArticleId());
        downloadRequest.setResume(true);
        enqueueDownload(downloadRequest, false);
    }

    /**
     * While another article is active, this request is queued and marked as started. A request for
     * the active article itself is ignored. The Range header is used only when a partial file
     * exists and resuming is allowed: a 5000-byte file gives "bytes=5000-" and a start offset of
     * 5000; otherwise the range is null and the offset is 0. The range is appended as the last
     * argument to the service method.
     */
    public void enqueueDownload(final DownloadRequest downloadRequest, boolean downloadFromStart) {
        LoggerManager.debug(" start Download");
        if (mCurrentDownload != null) {
            if (!mCurrentDownload.downloadRequest.getArticleId().equals(downloadRequest.getArticleId())) {
                LinkedHashSet<Object> queue = getQueue().get(CALL_TYPE.DOWNLOAD);
                queue = queue == null ? new LinkedHashSet<>() : queue;
                queue.add(downloadRequest);
                getQueue().put(CALL_TYPE.DOWNLOAD, queue);
                LoggerManager.debug("Queue Download for article id %s", downloadRequest.getArticleId());
                Library.getStateManager().startOperation(downloadRequest.getArticleData(), ArticleState.DOWNLOADING);
            }
            return;
        }
        try {
            LoggerManager.debug("start Download for article id %s", downloadRequest.getArticleId());
            Library.getStateManager().startOperation(downloadRequest.getArticleData(), ArticleState.DOWNLOADING);
            File downloadFile = FileUtils.createDownloadFile(downloadRequest);
            String range = (downloadFile.exists() && downloadFile.length() > 0) && !downloadFromStart ? "bytes=" + downloadFile.length() + "-" : null;

            Method serviceMethod = getMethodToInvoke(true, downloadRequest.getServiceName(), downloadRequest.getServiceType(), downloadRequest.getParams());
            LoggerManager.debug("start Download %s with range %s", downloadRequest.getArticleId(), range);

            Object[] args;
            if (downloadRequest.getParams() == null) {
                args = new Object[1];
            } else {
                args = new Object[downloadRequest.getParams().length + 1];
                System.arraycopy(downloadRequest.getParams(), 0, args, 0, downloadRequest.getParams().length);
            }
            args[args.length - 1] = range;

            ServiceLookup lookup = mServiceLookUp.get(downloadRequest.getServiceType());
            final long downloadStartIndex = range != null ? downloadFile.length() : 0;
            mCurrentDownload = new DownloadOperation();
            mCurrentDownload.downloadRequest = downloadRequest;
            mCurrentDownload.call = (Call<ResponseBody>) serviceMethod.invoke(lookup.getService(), args);
            // A pause or cancel that arrived before the call was sent is honoured here. The flags
            // are reset and the request ends through the failure path with 200.
            if (!mShouldCancel && !mShouldPause) {
                mCurrentDownload.call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // On success, the body is kept in mDownloadResponseBody and the
                            // foreground service is started with the status code and start offset.
                            if (response.isSuccessful()) {
                                mDownloadResponseBody = response.body() != null ? response.body() : response.errorBody();
                                mCurrentDownload.downloadInProgress = true;
                                DownloadForegroundService.startDownloadService(APIManager.getApplicationContext(),
                                        response.code(), downloadStartIndex, DownloadForegroundService.DOWNLOAD_ACTION);
                            } else {
                                // The error body is parsed as JSON for its error and message
                                // fields. A missing or non-JSON body throws and is reported by the
                                // catch below with the response code.
                                JSONObject errorJSONObject = new JSONObject(response.errorBody().string());
                                String errorMsg = String.format("Download failed for articleId %s, with error: %s and message: %s",
                                        downloadRequest.getArticleId(), errorJSONObject.optString(KEY_ERROR), errorJSONObject.opt("message"));
                                onDownloadFailed(call, errorMsg, downloadRequest, response.code());
                            }
                        } catch (Exception e) {
                            onDownloadFailed(null, e, downloadRequest,
                                    response.code());
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A cancelled call is reported as 200, so a user's cancel is not treated
                        // as an error; other network failures get -1.
                        if (call.isCanceled()) {
                            LoggerManager.debug("request was cancelled for article id %s", downloadRequest.getArticleId());
                            onDownloadFailed(call, t, downloadRequest, 200);
                        } else {
                            onDownloadFailed(call, t, downloadRequest, -1);
                        }
                    }
                });
            } else {
                mShouldPause = false;
                mShouldCancel = false;
                //currentDownload already is paused or cancelled by user
                onDownloadFailed(null, "Download Cancelled Or Paused", downloadRequest, 200);
            }

        } catch (Exception e) {
            // Setup failures, such as the file, reflection or invoke, are reported as -2. Since
            // this ends in onDownloadFinished, mCurrentDownload is cleared even if it was set just
            // before the failure.
            onDownloadFailed(null, e, downloadRequest, -2);
        }
    }

    private void downloadFile(ResponseBody responseBody, Response<?> response, long downloadStartIndex) throws IOException {
        // copy the response body to local storage
        byte[] data = new byte[DATA_SIZE];
        // total counts bytes already on disk plus the bytes still to come. For example, start 5000
        // and content length 15000 give total 20000, an initial progress of 25, and 45 after one
        // 4096-byte read, since 9096*100/20000 truncates. A start of 0 with a content length of 0
        // makes total 0, and the division throws ArithmeticException.
        long total = downloadStartIndex + responseBody.contentLength();

        InputStream inputStream = new BufferedInputStream(responseBody.byteStream(), DATA_SIZE);
        final File downloadFile = FileUtils.createDownloadFile(mCurrentDownload.downloadRequest);
        LoggerManager.debug("Download to file : %s", downloadFile.getAbsolutePath());
        // Appends when resuming, so the new bytes follow the partial file; a start of 0 truncates
        // the file.
        OutputStream outputStream = new FileOutputStream(downloadFile, downloadStartIndex != 0);
        long lastProgressUpdate = System.currentTimeMillis();
        int i = 1;
        int count;
        int progress = (int) (downloadStartIndex * 100 / total);
        FileDownloadingProgressEvent fileDownloadingProgressEvent = new FileDownloadingProgressEvent(progress,
                mCurrentDownload.downloadRequest.getArticleId(), total, downloadStartIndex);
        // The flags are checked before each write, so a pause or cancel takes effect within one
        // buffer of data.
        while ((count = inputStream.read(data)) != -1 && !mShouldCancel && !mShouldPause) {
            downloadStartIndex += count;
            progress = (int) (downloadStartIndex * 100 / total);
            LoggerManager.debug("Download article id %s with progress %s", mCurrentDownload.downloadRequest.getArticleId(), progress);
            // publish the progress about once per second
            if (System.currentTimeMillis() - lastProgressUpdate > i * 1000) {
                // Post n goes out once more than n seconds have passed since the loop began. After
                // a slow read, the missed posts follow on the next reads, one per chunk.
                fileDownloadingProgressEvent.setProgress(progress);
                fileDownloadingProgressEvent.setCurrentSize(downloadStartIndex);
                EventBus.getDefault().post(fileDownloadingProgressEvent);
                i++;
            }
            outputStream.write(data, 0, count);
        }
        outputStream.flush();
        outputStream.close();
        inputStream.close();
        // Only a cancel deletes the file; after a pause it stays so a resume can send a Range from
        // its length.
        if (mShouldCancel) {
            downloadFile.delete();
        }
        onDownloadHalted(response);
    }

    /**
     * After a pause or cancel, the callback gets 200 and the article state is left unchanged.
     * Otherwise the operation is marked finished and the response code is reported. Either way,
     * onDownloadFinished then starts the next queued request.
     */
    private void onDownloadHalted(Response<?> response) {
        int statusCode = response.code();
        if (mShouldCancel || mShouldPause) {
            //no state should change as this should be already in the intended state
            statusCode = 200;
        } else {
            Library.getStateManager().finishOperation(mCurrentDownload.downloadRequest.getArticleData(), ArticleState.DOWNLOADING);
        }
        notifyCallback(mCurrentDownload.downloadRequest, mCurrentDownload.call, null, null, statusCode);
        onDownloadFinished();
    }

    /**
     * Does nothing for an empty token. The Bearer header is set unless the request already has an
     * X-MM-GATEWAY-KEY header and the can_use_token_with_gateway_key resource is false. Without
     * the gateway header, or with the flag true, the token is always added.
     */
    public static void setAuthHeader(Request.Builder requestBuilderCopy, String accessToken, Request request) {
        if (TextUtils.isEmpty(accessToken)) {
            return;
        }
        boolean isGatewayKeyConfiguredInHttpHeader = request.header("X-MM-GATEWAY-KEY") != null;
        boolean shouldUseTokenHeaderWithGatewayKey = NitroApplication.getInstance().getResources().getBoolean(R.bool.can_use_token_with_gateway_key);
        if (shouldUseTokenHeaderWithGatewayKey || !isGatewayKeyConfiguredInHttpHeader) {
            requestBuilderCopy.header("Authorization", String.format("Bearer %s", accessToken));
        }
    }

    /**
     * Builds the OAuth 2 token request fields: the refresh_token grant with the token when one is
     * given, otherwise the client_credentials grant. The client id and secret from settings are
     * included either way.
     */
    public HashMap<String, Object> getRequestBodyHashMap(String refreshToken) {
        String grantType = (refreshToken != null ? "refresh_token" : "client_credentials");

        HashMap<String, Object> urlBody = new HashMap<>();
        urlBody.put("grant_type", grantType);
        urlBody.put("client_id", NitroApplication.getInstance().getSettingsManager().clientId.value());
        urlBody.put("client_secret", NitroApplication.getInstance().getSettingsManager().clientSecret.value());
        if (refreshToken != null) {
            urlBody.put("refresh_token", refreshToken);
        }
        return urlBody;
    }

    public DownloadOperation getCurrentDownload() {
        return mCurrentDownload;
    }

    public ResponseBody getDownloadResponseBody() {
        return mDownloadResponseBody;
    }

    /**
     * Mutable state of the active download. downloadInProgress becomes true once a successful
     * response arrives, and pause and cancel check it before cancelling the call.
     */
    public class DownloadOperation implements Serializable {
        public Call<ResponseBody> getCall() {
            return call;
        }

        public void setCall(Call<ResponseBody> call) {
            this.call = call;
        }

        public boolean isDownloadInProgress() {
            return downloadInProgress;
        }

        public void setDownloadInProgress(boolean downloadInProgress) {
            this.downloadInProgress = downloadInProgress;
        }

        public DownloadRequest getDownloadRequest() {
            return downloadRequest;
        }

        public void setDownloadRequest(DownloadRequest downloadRequest) {
            this.downloadRequest = downloadRequest;
        }

        private Call<ResponseBody> call;
        private boolean downloadInProgress;
        private DownloadRequest downloadRequest;
    }

    /**
     * Copies the set into a list to reach an index, then removes that element from the live set. A
     * null call type or a position past the end returns null. A call type with no queue makes the
     * ArrayList constructor throw, so onDownloadFinished checks for the queue first.
     */
    public Object popQueueItem(CALL_TYPE callType, int position) {
        Object requestObj = null;
        if (callType == null) {
            return requestObj;
        }
        LinkedHashSet<Object> queue = getQueue().get(callType);
        ArrayList<Object> queueList = new ArrayList<>(queue);
        if (position < queueList.size()) {
            requestObj = queueList.get(position);
            queue.remove(requestObj);
        }
        return requestObj;
    }

    public Object getService(String service) {
        ServiceLookup lookup = mServiceLookUp.get(service);
        if (lookup != null) {
            return lookup.getService();
        }
        return null;
    }

    /**
     * Created on first use so every queue operation can rely on a non-null table.
     */
    public Hashtable<CALL_TYPE, LinkedHashSet<Object>> getQueue() {
        if (mQueue == null) {
            mQueue = new Hashtable<>();
        }
        return mQueue;
    }

    /**
     * Adds configured headers to every request, logs it, and after a 401 renews the token once and
     * resends the request with the new token. The lock on the SYNC constant lets only one thread
     * run the renewal at a time; the others wait and then reuse the result.
     */
    public class HttpInterceptor implements Interceptor {
        private static final String sync = "SYNC";
        private Gson mGson;

        private HttpInterceptor() {
            mGson = new Gson();
        }

        /**
         * Fetches a client token synchronously and returns the HTTP status of that token request,
         * which intercept inspects by its hundreds digit.
         */
        private int refreshToken() {
            return NitroApplication.getInstance().getFlavorDelegate().getClientTokenSync();
        }

        /**
         * Logs the user out and publishes a logout analytics event with the session-expired cause.
         */
        private void logout() {
            NitroApplication.getInstance().getUserManager().userLogout();
            AnalyticsExtensionsKt.publish(AnalyticsExtensionsKt.getPublicationsProvider().getLogoutEvent(AnalyticPublicationsProvider.LogoutCause.SessionExpired));
        }

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            Request.Builder requestBuilderCopy = request.newBuilder();
            // Captured before sending, so after a 401 the code can tell whether another thread has
            // renewed the token in the meantime.
            String oldAuthToken = NitroApplication.getInstance().getSettingsManager().accessToken.value();
            NitroApplication.getInstance().getSettingsManager().buildHeaders(requestBuilderCopy, request);
            requestBuilderCopy.url(request.url());
            Request requestCopy = requestBuilderCopy.build();
            APIManager.this.logRequest(requestCopy);
            okhttp3.Response response = chain.proceed(requestCopy);
            if (response.code() == 401) {
                synchronized (sync) {
                    boolean shouldRequestNewToken = true;
                    String accessToken = NitroApplication.getInstance().getSettingsManager().accessToken.value();
                    if (!TextUtils.isEmpty(accessToken)) {
                        // If the stored token changed since this request was sent, another thread
                        // has already renewed it, so this thread only retries with it instead of
                        // renewing again. An empty stored token always leads to a renewal.
                        shouldRequestNewToken = accessToken.equals(oldAuthToken);
                    }
                    if (shouldRequestNewToken) {
                        int refreshTokenResponse = refreshToken();
                        // Any non-2xx renewal returns the original 401 response. Only a 4xx
                        // status, such as 401/100 == 4, also logs the user out on the UI thread; a
                        // 503 gives 5 and keeps the session.
                        if (refreshTokenResponse / 100 != 2) {
                            if (refreshTokenResponse / 100 == 4) { // 4xx errors -> invalid/expired refresh/client token
                                Utils.runOnUiThread(() -> {
                                    logout();
                                });
                            }
                            return response;
                        }
                    }
                    accessToken = NitroApplication.getInstance().getSettingsManager().accessToken.value();

                    // The request is resent once; the second response is returned as is, even if
                    // it is another 401. If no token is stored after all, the first 401 response
                    // is returned.
                    if (!TextUtils.isEmpty(accessToken)) {
                        APIManager.setAuthHeader(requestBuilderCopy, accessToken, requestCopy);
                        request = requestBuilderCopy.build();
                        // the 401 response is done with before the same call goes out again
                        response.close();
                        return chain.proceed(request);
                    }
                }
            }
            return response;
        }
    }
}
