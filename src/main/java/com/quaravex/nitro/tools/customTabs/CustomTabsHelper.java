package com.quaravex.nitro.tools.customTabs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * Opens a URL in a Custom Tab when a browser on the device supports them, otherwise in any
 * browser, and reports which of the two happened (or that none could open it).
 */
public final class CustomTabsHelper {

    /**
     * Custom Tabs protocol: the service a supporting browser exposes, and the intent extra that
     * turns a VIEW intent into a Custom Tab (a null session is allowed).
     */
    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
    private static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public interface CustomTabsResultCallback {
        void onUrlOpenedInCustomTab(Object args);

        void onUrlOpenedInBrowser(Object args);

        void onUrlCantBeOpened(Object args);
    }

    /**
     * Each callback gets the URL.
     */
    public static void openUrl(Context context, String url, CustomTabsResultCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        String customTabsPackage = getCustomTabsPackage(context, intent);
        if (customTabsPackage != null) {
            Bundle extras = new Bundle();
            extras.putBinder(EXTRA_SESSION, null);
            intent.putExtras(extras);
            intent.setPackage(customTabsPackage);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onUrlCantBeOpened(url);
            return;
        }
        if (customTabsPackage != null) {
            callback.onUrlOpenedInCustomTab(url);
        } else {
            callback.onUrlOpenedInBrowser(url);
        }
    }

    /**
     * The first package that handles the VIEW intent and also offers the Custom Tabs service.
     */
    private static String getCustomTabsPackage(Context context, Intent viewIntent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> handlers = packageManager.queryIntentActivities(viewIntent, 0);
        for (ResolveInfo handler : handlers) {
            Intent serviceIntent = new Intent(ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(handler.activityInfo.packageName);
            if (packageManager.resolveService(serviceIntent, 0) != null) {
                return handler.activityInfo.packageName;
            }
        }
        return null;
    }
}
