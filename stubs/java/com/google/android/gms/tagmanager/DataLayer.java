// Stand-in for Google Tag Manager v4's DataLayer (play-services-tagmanager is not served): push() merges
// the pushed values into the data layer's state, which get() reads back. No container runs here, so
// nothing is sent anywhere.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class DataLayer {
    public static final String EVENT_KEY = "event";

    private final Map<String, Object> state = new HashMap<>();

    DataLayer() {
    }

    public synchronized void push(Map<String, Object> update) {
        state.putAll(update);
    }

    public void push(String key, Object value) {
        push(mapOf(key, value));
    }

    public synchronized Object get(String key) {
        return state.get(key);
    }

    public static Map<String, Object> mapOf(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            map.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
        }
        return map;
    }
}
