package com.quaravex.nitro.managers;

import com.quaravex.nitro.NitroDialog;

/**
 * Default button handlers of UserManager.PopupClickCallback. The popup itself already runs the
 * configured button action and closes, so by default nothing more is done.
 */
public final class PopupClickCallbackDefaults {

    public static void onPositiveButtonClick(UserManager.PopupClickCallback callback, NitroDialog dialog) {
    }

    public static void onNegativeButtonClick(UserManager.PopupClickCallback callback, NitroDialog dialog) {
    }
}
