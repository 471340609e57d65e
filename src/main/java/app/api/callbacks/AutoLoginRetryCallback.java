package app.api.callbacks;

import android.app.Activity;

import com.quaravex.gamesshop.activities.wrapper.WrapperDataRequestActivity;
import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.tools.Utils;

import retrofit2.Call;

import java.io.Serializable;
import java.util.HashMap;

/**
 * API callback that hands the result of a data request back to the activity.
 * <p>
 * On a 401 or 403 answer while the user is on a mobile network, auto login
 * is enabled and the user is not signed in, an auto login call is made
 * instead, unless one was already attempted.
 * </p>
 */
public final class AutoLoginRetryCallback implements APIManager.ApiManagerCallback, Serializable {
    public final WrapperDataRequestActivity activity;
    public final boolean alreadyRetried;

    public AutoLoginRetryCallback(WrapperDataRequestActivity activity, boolean alreadyRetried) {
        this.activity = activity;
        this.alreadyRetried = alreadyRetried;
    }

    @Override
    public final void onResult(Call response, HashMap headers, Object result, Object details,
                         int status) {
        // Failure means a non-200 status, a null result, or no stored access token, even when the
        // status is 200.
        if ((status != 200 || result == null) ||
                GamesSettingsManager.getInstance().accessToken.value() == null) {
            if (status == 401 || status == 403) {
                // A null signedIn value counts as not signed in.
                if (Utils.isOnMobileNetwork() &&
                        GamesSettingsManager.getInstance().autoLoginEnabled() &&
                        (GamesSettingsManager.getInstance().signedIn.value() == null ||
                                !GamesSettingsManager.getInstance().signedIn.value())) {
                    // alreadyRetried limits this path to a single auto login attempt.
                    if (!alreadyRetried) {
                        // Uses the lcmWeb service when it is configured, otherwise lcm.
                        String lcmService = "lcmWeb";
                        if (APIManager.getServiceConfig(lcmService) == null) {
                            lcmService = "lcm";
                        }

                        // The kind 0 ApiDispatchCallback stores the new tokens and retries, or
                        // cancels the activity. The return skips finishing here.
                        APIManager.getInstance().performCall(
                                lcmService,
                                "autologin",
                                new ApiDispatchCallback(activity),
                                new Object[]{GamesSettingsManager.getInstance().accessToken.value(),
                                        "APP"});
                        return;
                    }
                }
            }
            activity.finishWithResult(Activity.RESULT_CANCELED, null);
            return;
        }
        activity.finishWithResult(Activity.RESULT_OK, result);
    }
}
