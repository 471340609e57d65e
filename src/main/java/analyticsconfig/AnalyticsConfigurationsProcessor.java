package analyticsconfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads the client config's analytics section: global values, and one object per analytics client
 * under the client's name.
 */
public class AnalyticsConfigurationsProcessor {
    public JsonObject config;

    /**
     * Null when there is no analytics section or no object under that name.
     */
    public JsonObject getClientConfig(String name) {
        if (config == null) {
            return null;
        }
        JsonElement clientConfig = config.get(name);
        return clientConfig != null && clientConfig.isJsonObject() ? clientConfig.getAsJsonObject() : null;
    }
}
