/*
 * Returns the app's settings manager. Kotlin's Intrinsics check first throws, with the given
 * expression text in its message, if the application instance is null.
 */
package com.quaravex.gamesshop.templates;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;

import kotlin.jvm.internal.Intrinsics;

public final class SettingsAccessor {
    public final static SettingsManager getSettingsManager(String expression) {
        NitroApplication application = NitroApplication.getInstance();
        Intrinsics.checkNotNullExpressionValue(application, expression);
        return application.getSettingsManager();
    }
}
