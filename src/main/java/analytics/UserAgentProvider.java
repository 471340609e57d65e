/*
 * Builds a fixed user agent string once, at construction, from the OS release, default locale,
 * device model and build id, and keeps the application context and log sink.
 */
package analytics;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

public final class UserAgentProvider implements RequestSource {
    public final Context appContext;
    public final String userAgent;
    public final IdentityCache platformInfo;
    public final LogSink logSink;

    public UserAgentProvider(Context context, LogSink sink) {
        this.platformInfo = new IdentityCache(0);
        this.appContext = context.getApplicationContext();
        this.logSink = sink;
        String version = Build.VERSION.RELEASE;
        Locale locale = Locale.getDefault();
        // Lowercased language with "-country" appended when a country is set, e.g. en and US give
        // "en-us"; with no language it is null and is printed as "null".
        String language = locale == null || locale.getLanguage() == null || locale.getLanguage().length() == 0 ? null : new StringBuilder()
            .append(locale.getLanguage().toLowerCase())
            .append((locale.getCountry() == null || locale.getCountry().length() == 0) ? "" : "-" + locale.getCountry().toLowerCase())
            .toString();
        // Shape is name/version (Linux; U; Android release; language; model Build/id), so release
        // 13 and en-us give "Android 13; en-us" in the middle.
        this.userAgent = String.format("%s/%s (Linux; U; Android %s; %s; %s Build/%s)", "GoogleTagManager", "5.06", version, language, Build.MODEL, Build.ID);
    }
}
