package com.quaravex.nitro.tools;

import android.content.Context;
import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Logging facade over android.util.Log. Messages are printf-style formats with their arguments;
 * the Throwable variants add the stack trace.
 */
public final class LoggerManager {

    private static String sTag = "Nitro";

    /**
     * Logs under the application's package name from then on.
     */
    public static void init(Context context) {
        sTag = context.getPackageName();
    }

    public static void debug(String format, Object... args) {
        Log.d(sTag, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(sTag, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(sTag, format(format, args));
    }

    public static void warn(Throwable throwable, String format, Object... args) {
        Log.w(sTag, format(format, args), throwable);
    }

    public static void error(String format, Object... args) {
        Log.e(sTag, format(format, args));
    }

    public static void error(Throwable throwable, String format, Object... args) {
        Log.e(sTag, format(format, args), throwable);
    }

    /**
     * Without arguments the text is logged as it is, so a '%' in it needs no escaping. A format
     * that does not fit its arguments is logged raw, followed by the arguments.
     */
    private static String format(String format, Object... args) {
        if (format == null) return "null";
        if (args == null || args.length == 0) return format;
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            StringBuilder message = new StringBuilder(format);
            for (Object arg : args) {
                message.append(' ').append(arg);
            }
            return message.toString();
        }
    }
}
