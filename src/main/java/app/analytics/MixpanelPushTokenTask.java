package app.analytics;

import messaging.TokenResult;

import com.mixpanel.android.mpmetrics.m_2;

import java.util.concurrent.ExecutionException;

import identity.PushIdStore;

import evtetra.nitro.analytics.client.MixpanelAnalyticsClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.OnCompleteListener;
import tasks.Task;

import logging.Logger;

/**
 * Completion listener for a push token lookup. It writes the push setting and identity to the
 * Mixpanel people profile, then either empties the device list or replaces the token.
 */
public final class MixpanelPushTokenTask implements OnCompleteListener {
    public final boolean pushEnabled;
    public final MixpanelAnalyticsClient mixpanel;
    public final String distinctId;

    @Override
    public final void onComplete(Task task) {
        String token;
        MixpanelAnalyticsClient client = mixpanel;
        boolean pushEnabled = this.pushEnabled;
        String distinctId = this.distinctId;
        // A failed lookup or a missing result stops everything, so neither the push flag nor the
        // identity is written in that case.
        if (!task.isSuccessful() || task.getResult() == null) {
            return;
        }
        TokenResult tokenResult = (TokenResult) task.getResult();
        if (tokenResult == null) {
            token = null;
        } else {
            token = tokenResult.getToken();
        }
        // Every step fetches the API again and skips itself when the API or its people object is
        // null. One skipped step does not stop the later ones.
        m_2 flagApi = (m_2) client.getMixpanelApi();
        if (flagApi != null) {
            m_2.d_2 people = flagApi.e_4;
            if (people != null) {
                people.f("pushNotificationsEnabled", pushEnabled);
            }
        }
        m_2 identifyApi = (m_2) client.getMixpanelApi();
        if (identifyApi != null) {
            identifyApi.n(distinctId, true);
        }
        m_2 peopleIdentifyApi = (m_2) client.getMixpanelApi();
        if (peopleIdentifyApi != null) {
            m_2.c_2 identity = peopleIdentifyApi.e_4;
            if (identity != null) {
                identity.a(distinctId);
            }
        }
        // The distinct id is copied to a profile property only when the config names a UUID key.
        String uuidKey = client.config.getPreferenceKeyUUID();
        if (uuidKey != null) {
            m_2 uuidApi = (m_2) client.getMixpanelApi();
            if (uuidApi != null) {
                m_2.d_2 people = uuidApi.e_4;
                if (people != null) {
                    people.f(uuidKey, distinctId);
                }
            }
        }
        // With push off, the stored push id is cleared and $android_devices is set to an empty
        // array rather than removed.
        if (!pushEnabled) {
            m_2 devicesApi = (m_2) client.getMixpanelApi();
            if (devicesApi != null) {
                m_2.d_2 people = devicesApi.e_4;
                if (people != null) {
                    people.this$0.g.clearPushId();
                    people.f("$android_devices", new JSONArray());
                }
            }
        } else {
            m_2 removalApi = (m_2) client.getMixpanelApi();
            if (removalApi != null) {
                m_2.d_2 people = removalApi.e_4;
                if (people != null && token != null) {
                    PushIdStore pushIdStore = people.this$0.g;
                    String storedPushId;
                    // The stored id is read under the store's lock. A failed read counts as no
                    // stored id, so nothing is cleared.
                    synchronized (pushIdStore) {
                        try {
                            storedPushId = pushIdStore.preferences.get().getString("push_id", null);
                        } catch (ExecutionException e2) {
                            Logger.error("MixpanelAPI.PIdentity", "Can't write push id to shared preferences", e2.getCause());
                            storedPushId = null;
                        } catch (InterruptedException e3) {
                            Logger.error("MixpanelAPI.PIdentity", "Can't write push id to shared preferences", e3);
                            storedPushId = null;
                        }
                    }
                    // The stored id is cleared only when it matches this token.
                    if (token.equals(storedPushId)) {
                        people.this$0.g.clearPushId();
                    }
                    if (!people.this$0.m()) {
                        try {
                            JSONObject removal = new JSONObject();
                            removal.put("$android_devices", token);
                            JSONObject message = people.i("$remove", removal);
                            m_2.a(people.this$0, message);
                        } catch (JSONException e) {
                            Logger.error("MixpanelAPI.API", "Exception appending a property", e);
                        }
                    }
                }
            }
            // A null token skips the removal above but still reaches h.
            m_2 registrationApi = (m_2) client.getMixpanelApi();
            m_2.d_2 registrationPeople = null;
            if (registrationApi != null) {
                registrationPeople = registrationApi.e_4;
            }
            if (registrationPeople != null) {
                registrationPeople.h(token);
            }
        }
    }

    public MixpanelPushTokenTask(MixpanelAnalyticsClient mixpanelAnalyticsClient, boolean pushEnabled, String distinctId) {
        mixpanel = mixpanelAnalyticsClient;
        this.pushEnabled = pushEnabled;
        this.distinctId = distinctId;
    }
}
