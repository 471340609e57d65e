/*
 * Reads one client-config value through the application's settings manager, falling back to the
 * given default string. The result is reduced to a boolean by Utils.isTrue.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.tools.Utils;

/**
 * Reads boolean feature flags from the client config.
 */
public final class ClientConfigFlags {

    public static boolean isClientConfigEnabled(String key, String defaultValue) {
        String value = NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(key, defaultValue);
        return Utils.isTrue(value);
    }
}
