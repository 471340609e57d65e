/*
 * Tests a HashMap record against one string key, with mode picking the check: 0 uses
 * ArticleUtils.isBusinessModel, 1 SettingsManager.matchesImageAlias, 2
 * UserManager.matchesSubscriptionTypeId, and anything else Utils.hasAttributeKey.
 */
package com.quaravex.nitro;

import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.Predicate;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public final class KeyModePredicate implements Predicate {

    public final int mode;
    public final String key;

    public KeyModePredicate(String key, int mode) {
        this.mode = mode;
        // Every branch stores the key unchanged, so mode affects only which check test later runs.
        switch (mode) {
            case 1:
                this.key = key;
                return;
            case 2:
                this.key = key;
                return;
            default:
                this.key = key;
        }
    }

    private boolean matches(Object obj) {
        return ArticleUtils.isBusinessModel(key, (HashMap) obj);
    }

    @Override
    public boolean test(Object obj) {
        switch (mode) {
            case 0:
                return matches(obj);
            case 1:
                return SettingsManager.matchesImageAlias(key, (HashMap) obj);
            case 2:
                return UserManager.matchesSubscriptionTypeId(key, (HashMap) obj);
            // Modes above 2 and negative modes both reach this attribute-key check.
            default:
                return Utils.hasAttributeKey(key, (HashMap) obj);
        }
    }
}
