/*
 * Looks up a translated string for an id through the shared LocalizationManager instance, whatever
 * view is passed.
 */
package com.quaravex.nitro.templates;

import com.quaravex.nitro.managers.LocalizationManager;

public final class LocalizationHelper {

    public static String getLocalizedString(DynamicView dynamicView, int i) {
        return LocalizationManager.getInstance().getTranslatedStringById(i);
    }
}
