/*
 * Builds a Bundle that holds one string value under one key.
 */
package bundles;

import android.os.Bundle;

public final class BundleFactory {
    /**
     * Static helper only, so it is never instantiated.
     */
    private BundleFactory() {
    }

    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
