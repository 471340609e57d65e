/*
 * Static helpers used by several analytics and UI paths. It resolves a permission to granted,
 * denied or app-op denied. It builds validation error messages from numeric code pairs, wraps
 * logging with a shared tag prefix, and chooses a server- or local-backed repository. It also
 * covers safe casting, string interleaving, clamping, editor hint lookup and a version-state
 * check. The methods share no state; the logging helpers all route tags through transportTag
 * except the verbose and warn variants.
 */
package app.version;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.g1_2;
import androidx.fragment.app.j0_2;

import com.clevertap.android.sdk.j_2;

import storage.PersistenceStore;

import local.LocalRepository;

import server.ServerRepository;

import repo.Repository;

import validation.ValidationCallback;
import validation.ValidationResult;

import versioning.VersionInfo;

public class CoreUtils {
    /**
     * Null passes through as null, and a wrong type yields null instead of a ClassCastException,
     * e.g. castIfInstance("a", Integer.class) returns null.
     */
    public static <T> T castIfInstance(Object obj, Class<T> cls) {
        if (obj == null || cls.isInstance(obj)) {
            return (T) obj;
        }
        return null;
    }

    // Returns 0 when granted, -1 when denied and -2 when denied by the app op
    public static int checkPermissionStatus(Context context, String permission) {
        String opStr;
        String[] uidPackages;
        int modes;
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        String packageName = context.getPackageName();
        int permissionResult = context.checkPermission(permission, myPid, myUid);
        // -1 is PackageManager.PERMISSION_DENIED, so a plain denial returns before any app-op
        // lookup.
        if (permissionResult == -1) {
            return -1;
        }
        // AppOpsManager.permissionToOp exists from API 23; below that, or for a permission with no
        // app op, the runtime grant alone decides and 0 is returned.
        if (Build.VERSION.SDK_INT >= 23) {
            opStr = AppOpsManager.permissionToOp(permission);
        } else {
            opStr = null;
        }
        if (opStr == null) {
            return 0;
        }
        // When the context reports no package name, the first package sharing this uid is used
        // instead; with none at all the result is -1.
        if (packageName == null && (uidPackages = context.getPackageManager().getPackagesForUid(myUid)) != null && uidPackages.length > 0) {
            packageName = uidPackages[0];
        }
        if (packageName == null) {
            return -1;
        }
        if (Build.VERSION.SDK_INT < 23) {
            modes = 1;
        } else {
            modes = context.getSystemService(AppOpsManager.class).noteProxyOpNoThrow(opStr, packageName);
        }
        // Only mode 0 (MODE_ALLOWED) counts as granted; ignored, errored or default modes all map
        // to -2.
        return modes != 0 ? -2 : 0;
    }

    /**
     * Picks a message from the (errorCode, errorCodeSub) pair and fills it positionally from
     * extras; unmatched pairs keep the empty message but still carry errorCode. Example: (520, 11,
     * "abcdef", "120") gives "abcdef... exceeds the limit of 120 characters. Trimmed".
     */
    public static ValidationResult errorMessageFor(int errorCode, int errorCodeSub, String... extras) {
        ValidationResult result = new ValidationResult();
        result.errorCode = errorCode;
        String msg = "";
        try {
            switch (errorCode) {
                // 510 and 520 share one branch, which only has text for sub-codes 11 and 14.
                case 510:
                case 520:
                    if (errorCodeSub != 11) {
                        if (errorCodeSub == 14) {
                            msg = "Event Name is null";
                        }
                    } else {
                        msg = extras[0] + "... exceeds the limit of " + extras[1] + " characters. Trimmed";
                    }
                    break;
                case 511:
                    switch (errorCodeSub) {
                        case 7:
                            msg = "For event " + extras[0] + ": Property value for property " + extras[1] + " wasn't a primitive (" + extras[2] + ")";
                            break;
                        case 15:
                            msg = "An item's object value for key " + extras[0] + " wasn't a primitive (" + extras[1] + ")";
                            break;
                    }
                    break;
                case 512:
                    switch (errorCodeSub) {
                        case 1:
                            msg = "Invalid multi value for key " + extras[0] + ", profile multi value operation aborted.";
                            break;
                        case 2:
                            msg = "Profile push key is empty";
                            break;
                        case 3:
                            msg = "Object value wasn't a primitive (" + extras[0] + ") for profile field " + extras[1];
                            break;
                        case 4:
                            msg = "Device country code not available and profile phone: " + extras[0] + " does not appear to start with country code";
                            break;
                        case 5:
                            msg = "Invalid phone number";
                            break;
                        case 6:
                            msg = "Key is empty, profile removeValueForKey aborted.";
                            break;
                        case 7:
                            // Same sub-code 7 as under 511, but this wording puts quotes around
                            // the event name.
                            msg = "For event \"" + extras[0] + "\": Property value for property " + extras[1] + " wasn't a primitive (" + extras[2] + ")";
                            break;
                        case 8:
                            msg = "Unable to render notification, channelId is required but not provided in the notification payload: " + extras[0];
                            break;
                        case 9:
                            msg = "Unable to render notification, channelId: " + extras[0] + " not registered by the app.";
                            break;
                        case 10:
                            msg = "Recording of Notification Viewed is disabled in the CleverTap Dashboard for notification payload: " + extras[0];
                            break;
                    }
                    break;
                case 513:
                    switch (errorCodeSub) {
                        case 16:
                            msg = extras[0] + " is a restricted event name. Last event aborted.";
                            break;
                        case 17:
                            msg = extras[0] + " is a discarded event name. Last event aborted.";
                            break;
                    }
                    break;
                case 514:
                    switch (errorCodeSub) {
                        case 18:
                            msg = "CLEVERTAP_USE_CUSTOM_ID has been specified in the AndroidManifest.xml/Instance Configuration. CleverTap SDK will create a fallback device ID";
                            break;
                        case 19:
                            msg = "CLEVERTAP_USE_CUSTOM_ID has not been specified in the AndroidManifest.xml. Custom CleverTap ID passed will not be used.";
                            break;
                        case 20:
                            msg = "CleverTap ID - " + extras[0] + " already exists. Unable to set custom CleverTap ID - " + extras[1];
                            break;
                        case 21:
                            msg = "Attempted to set invalid custom CleverTap ID - " + extras[0] + ", falling back to default error CleverTap ID - " + extras[1];
                            break;
                    }
                    break;
                case 521:
                    switch (errorCodeSub) {
                        case 11:
                            msg = extras[0] + "... exceeds the limit of " + extras[1] + " characters. Trimmed";
                            break;
                        case 12:
                            msg = "Multi value property for key " + extras[0] + " exceeds the limit of " + extras[1] + " items. Trimmed";
                            break;
                        case 13:
                            msg = "Invalid user profile property array count - " + extras[0] + " max is - " + extras[1];
                            break;
                    }
                    break;
                // 522 and 531 ignore both the sub-code and extras.
                case 522:
                    msg = "Charged event contained more than 50 items.";
                    break;
                case 523:
                    switch (errorCodeSub) {
                        case 23:
                            msg = "Invalid multi-value property key " + extras[0];
                            break;
                        case 24:
                            msg = extras[0] + "... is a restricted key for multi-value properties. Operation aborted.";
                            break;
                    }
                    break;
                case 531:
                    msg = "Profile Identifiers mismatch with the previously saved ones";
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Missing or short extras leave the message empty
        }
        result.errorMessage = msg;
        return result;
    }

    public static void logDebug(String tag, String message, Object arg) {
        // The message is the format pattern, so a literal percent sign must be written as %% or
        // String.format throws.
        Log.d(transportTag(tag), String.format(message, arg));
    }

    public static void logDebugFormatted(String tag, String format, Object... args) {
        Log.d(transportTag(tag), String.format(format, args));
    }

    public static void logError(String tag, String message, Throwable t) {
        // Unlike the debug helpers, the message is logged as given, not formatted.
        Log.e(transportTag(tag), message, t);
    }

    public static Repository createRepoProvider(Context context, j_2 cleverTap, PersistenceStore store, ValidationCallback validationCallback) {
        Repository repo;
        j0_2 helper = new j0_2(context, cleverTap, store);
        // ServerRepository is chosen only when helper.m() is non-empty and helper.n() is empty;
        // every other case, including both empty, gets LocalRepository.
        boolean isLegacyProfileLoggedIn = helper.m().length() > 0 && TextUtils.isEmpty(helper.n());
        // The cast assumes helper.i holds a j_2; any other type throws ClassCastException here.
        j_2 helperConfig = (j_2) helper.i;
        helperConfig.u_3.n(helperConfig.b("ON_USER_LOGIN"), "isLegacyProfileLoggedIn:" + isLegacyProfileLoggedIn);
        if (isLegacyProfileLoggedIn) {
            repo = new ServerRepository(cleverTap);
        } else {
            repo = new LocalRepository(context, cleverTap, store, validationCallback);
        }
        // Logs the chosen class's simple name, e.g. "Repo provider: LocalRepository".
        cleverTap.u_3.n(cleverTap.b("ON_USER_LOGIN"), "Repo provider: " + repo.getClass().getSimpleName());
        return repo;
    }

    public static void logInfo(String tag, String message) {
        Log.i(transportTag(tag), message);
    }

    public static void logVerbose(String tag, String message) {
        // Uses the raw tag, not transportTag, and logs only if level 2 (Log.VERBOSE) is enabled
        // for that tag; logWarn does the same with level 5 (Log.WARN).
        if (Log.isLoggable(tag, 2)) {
            Log.v(tag, message);
        }
    }

    public static void logWarn(String tag, String message) {
        if (Log.isLoggable(tag, 5)) {
            Log.w(tag, message);
        }
    }

    /**
     * first must be as long as second or exactly one longer; characters alternate starting with
     * first. Example: ("ace", "bd") gives "abcde", while ("ab", "abc") throws.
     */
    public static String interleave(String first, String second) {
        int spaceSize = first.length() - second.length();
        if (spaceSize < 0 || spaceSize > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder builder = new StringBuilder(first.length() + second.length());
        for (int i = 0; i < first.length(); i++) {
            builder.append(first.charAt(i));
            // Only needed for the final character when first is one longer, where second has no
            // partner left.
            if (second.length() > i) {
                builder.append(second.charAt(i));
            }
        }
        return builder.toString();
    }

    /**
     * Assumes min <= max; if min is larger, values below min return min and the rest return max.
     * Example: clamp(15, 0, 10) gives 10.
     */
    public static int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Always throws, so callers never continue past this call.
     */
    public static void throwUnknownLibrary(String detectedLibraryName) {
        throw new IllegalArgumentException(StringHelper.concat("Unknown library: ", detectedLibraryName));
    }

    /**
     * Fills the hint only if a connection exists and no hint is set yet. It walks up ancestors
     * while they are Views, and the nearest g1_2 ancestor supplies the hint. The same connection
     * is returned unchanged in every case.
     */
    public static InputConnection applyHintText(InputConnection inputConnection, EditorInfo editorInfo, View view) {
        if (inputConnection != null && editorInfo.hintText == null) {
            for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                if (parent instanceof g1_2) {
                    editorInfo.hintText = ((g1_2) parent).a();
                    return inputConnection;
                }
            }
        }
        return inputConnection;
    }

    public static boolean isInvalidState(String database) {
        // True when the parsed version reports invalid or unsupported; any other state counts as
        // valid.
        VersionInfo state = VersionInfo.from(database);
        return state.isInvalid() || state.isUnsupported();
    }

    public static String transportTag(String tag) {
        // Example: "Net" becomes "TransportRuntime.Net".
        return StringHelper.concat("TransportRuntime.", tag);
    }
}
