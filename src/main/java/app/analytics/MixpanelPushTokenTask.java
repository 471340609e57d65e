/*
 * Listens for a Firebase instance-ID lookup and, when it succeeds, writes push state and identity
 * to the Mixpanel people profile. It sets the pushNotificationsEnabled flag and identifies
 * distinctId on both the main API and the people API. It then stores distinctId under the
 * configured UUID key. Finally it either clears the push registration id when push is off, or
 * swaps in the new token when push is on. Each step fetches the client again and is skipped when
 * the client or its people object is null, so a missing client drops only that step.
 */
package app.analytics;

import com.google.firebase.iid.InstanceIdResult;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import evtetra.nitro.analytics.client.MixpanelAnalyticsClient;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class MixpanelPushTokenTask implements OnCompleteListener<InstanceIdResult> {
    /**
     * Read once in onComplete; the constructor fixes it, so one instance always reports the same
     * flag.
     */
    public final boolean pushEnabled;
    public final MixpanelAnalyticsClient mixpanel;
    public final String distinctId;

    @Override
    public final void onComplete(Task<InstanceIdResult> task) {
        String token;
        MixpanelAnalyticsClient client = mixpanel;
        boolean pushEnabled = this.pushEnabled;
        String distinctId = this.distinctId;
        // A failed lookup or a null result returns before any Mixpanel call, so the enabled flag
        // and identity are not written either.
        if (!task.isSuccessful() || task.getResult() == null) {
            return;
        }
        InstanceIdResult tokenResult = task.getResult();
        if (tokenResult == null) {
            token = null;
        } else {
            token = tokenResult.getToken();
        }
        MixpanelAPI flagApi = client.getClient();
        if (flagApi != null) {
            MixpanelAPI.People people = flagApi.getPeople();
            if (people != null) {
                // Written before the token branch, so the flag is recorded whether or not a token
                // came back.
                people.set("pushNotificationsEnabled", pushEnabled);
            }
        }
        MixpanelAPI identifyApi = client.getClient();
        if (identifyApi != null) {
            // Identity is set on both the main API and its people API, in that order, before the
            // UUID property and registration id are written below.
            identifyApi.identify(distinctId);
        }
        MixpanelAPI peopleIdentifyApi = client.getClient();
        if (peopleIdentifyApi != null) {
            MixpanelAPI.People identity = peopleIdentifyApi.getPeople();
            if (identity != null) {
                identity.identify(distinctId);
            }
        }
        // A null key skips only the UUID write; getConfig() itself is used without a null check.
        String uuidKey = client.getConfig().getPreferenceKeyUUID();
        if (uuidKey != null) {
            MixpanelAPI uuidApi = client.getClient();
            if (uuidApi != null) {
                MixpanelAPI.People people = uuidApi.getPeople();
                if (people != null) {
                    people.set(uuidKey, distinctId);
                }
            }
        }
        // With push disabled, the stored registration id is cleared without naming a token, and no
        // new id is set.
        if (!pushEnabled) {
            MixpanelAPI devicesApi = client.getClient();
            if (devicesApi != null) {
                MixpanelAPI.People people = devicesApi.getPeople();
                if (people != null) {
                    people.clearPushRegistrationId();
                }
            }
        } else {
            MixpanelAPI removalApi = client.getClient();
            if (removalApi != null) {
                MixpanelAPI.People people = removalApi.getPeople();
                // The stored id is cleared only when it matches this token; the token is then
                // removed from $android_devices unless tracking is opted out.
                if (people != null && token != null) {
                    people.clearPushRegistrationId(token);
                }
            }
            // A null token skips the removal above but still reaches setPushRegistrationId.
            MixpanelAPI registrationApi = client.getClient();
            MixpanelAPI.People registrationPeople = null;
            if (registrationApi != null) {
                registrationPeople = registrationApi.getPeople();
            }
            if (registrationPeople != null) {
                registrationPeople.setPushRegistrationId(token);
            }
        }
    }

    /**
     * Argument order differs from field order: client, then flag, then id.
     */
    public MixpanelPushTokenTask(MixpanelAnalyticsClient mixpanelAnalyticsClient, boolean pushEnabled, String distinctId) {
        mixpanel = mixpanelAnalyticsClient;
        this.pushEnabled = pushEnabled;
        this.distinctId = distinctId;
    }
}
