/*
 * Copies boolean settings from the default SharedPreferences into SettingsManager, using a key
 * mapping from the PrefsMigrationKeys.json asset. getInstance lazily creates one shared helper.
 * The migration runs only while the sharedPrefsMigrated property is false and the old preferences
 * hold at least one entry.
 */
package com.quaravex.nitro.tools;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;

import java.util.Map;

import com.google.gson.JsonObject;

public class SharedPreferencesHelper {

    private static SharedPreferencesHelper sInstance;

    public static synchronized SharedPreferencesHelper getInstance() {
        if(sInstance == null) {
            sInstance = new SharedPreferencesHelper();
        }
        return sInstance;
    }

    private boolean isAndromedaPreferencesSet( SharedPreferences preferences ) {
        return preferences.getAll().size() > 0;
    }

    public void migrateAndromedaToOrionPrefs( ) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(NitroApplication.getInstance());
        if (!NitroApplication.getInstance().getSettingsManager().sharedPrefsMigrated.value() && isAndromedaPreferencesSet(preferences)) {

            JsonObject migrationMappings = (JsonObject) Utils.readAssetFile("PrefsMigrationKeys.json", true);
            Map<String, String> migrationMap = (Map) Utils.toMap(migrationMappings);

            // Returns before the migrated flag is set, so the next call checks again.
            if( migrationMap.size() == 0 ) {
                return;
            }
            String aKey;
            for(Map.Entry<String, String> entry: migrationMap.entrySet()) {
                aKey = entry.getKey();
                String aMigratedKey = entry.getValue();
                // Each old key is read with getBoolean, which throws ClassCastException if it
                // holds another type.
                Boolean defaultValue = (Boolean) SettingsManager.fetchValue( aMigratedKey );
                // The old boolean is used, falling back to the current new value, or to false if
                // the new key has no value yet.
                boolean aValueToStore = preferences.getBoolean(aKey, defaultValue == null ? false : defaultValue);
                // This one key is also queued through Utils.addPendingChanges besides being
                // stored.
                if( aMigratedKey.equals( "pushNotificationOption" )) {
                    Utils.addPendingChanges(aMigratedKey, aValueToStore);
                }
                SettingsManager.storeValue(aMigratedKey, aValueToStore);
            }
            // Set only after the loop, so a failure partway leaves the flag false and the whole
            // mapping runs again next time.
            NitroApplication.getInstance().getSettingsManager().sharedPrefsMigrated.setValue(true);
        }
    }
}
