/*
 * Tests a HashMap record against two string keys, picking the check by mode: 0 calls
 * ArticleUtils.isTypeAndBusinessModel and every other value calls
 * SettingsManager.matchesCustomProperty.
 */
package com.quaravex.nitro;

import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.tools.Predicate;

import java.util.HashMap;

public final class DualKeyPredicate implements Predicate {

    public final int mode;
    public final String firstKey;
    public final String secondKey;

    public DualKeyPredicate(String first, String second, int mode) {
        this.mode = mode;
        this.firstKey = first;
        this.secondKey = second;
    }

    private final boolean matches(Object obj) {
        return ArticleUtils.isTypeAndBusinessModel(firstKey, secondKey, (HashMap) obj);
    }

    @Override
    public boolean test(Object obj) {
        // Negative modes also take the default branch, and an argument that is not a HashMap
        // throws ClassCastException.
        switch (mode) {
            case 0:
                return matches(obj);
            default:
                return SettingsManager.matchesCustomProperty(firstKey, secondKey, (HashMap) obj);
        }
    }
}
