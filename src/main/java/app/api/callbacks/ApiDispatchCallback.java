/*
 * Routes the result of an API call to one of six handlers, chosen by the constructor that built
 * the callback. Each constructor pairs a target type with a fixed kind number. onResult switches
 * on that number and casts the stored target back to the matching type. Kind 0 handles an auto
 * login answer itself. The other kinds pass the call, headers, result, details and status on to
 * manager, template or static handlers.
 */
package app.api.callbacks;

import android.app.Activity;

import app.analytics2.AppEventFactory;
import app.analytics2.EventType;

import com.quaravex.gamesshop.activities.wrapper.WrapperDataRequestActivity;
import com.quaravex.gamesshop.managers.GamesSettingsManager;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.managers.FavouriteManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.RenderableRecyclerView;
import com.quaravex.nitro.templates.carousel.RenderableCarousel;
import com.quaravex.nitro.tools.Utils;

import retrofit2.Call;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Generic API result callback.
 * <p>Forwards the result to the handler selected by {@link #callbackKind},
 * which is set by the constructor that was used.</p>
 */
public final class ApiDispatchCallback implements APIManager.ApiManagerCallback, Serializable {
    /**
     * Set once by the constructor and never changed, so it always matches the type of target; the
     * switch in onResult relies on this pairing for its casts.
     */
    public final int callbackKind;
    /**
     * Held as Object so that one field serves every kind; onResult casts it back according to
     * callbackKind.
     */
    public final Object target;

    /**
     * Kind 0 is for the activity waiting on the auto login result.
     */
    public ApiDispatchCallback(WrapperDataRequestActivity target) {
        this.callbackKind = 0;
        this.target = target;
    }
    /**
     * Kind 3; the remaining overloads map in order to kinds 4 through 7.
     */
    public ApiDispatchCallback(FavouriteManager target) {
        this.callbackKind = 3;
        this.target = target;
    }
    public ApiDispatchCallback(Runnable target) {
        this.callbackKind = 4;
        this.target = target;
    }
    public ApiDispatchCallback(Library.ActionCallback target) {
        this.callbackKind = 5;
        this.target = target;
    }
    public ApiDispatchCallback(RenderableRecyclerView target) {
        this.callbackKind = 6;
        this.target = target;
    }
    public ApiDispatchCallback(RenderableCarousel target) {
        this.callbackKind = 7;
        this.target = target;
    }

    @Override
    public final void onResult(Call response, HashMap headers, Object result, Object details, int status) {
        switch (callbackKind) {
            case 0:
                // Result of the auto login call.
                WrapperDataRequestActivity activity = (WrapperDataRequestActivity) this.target;
                EventType eventType = EventType.Event;
                // The cast comes before the null check; a null result casts without error, so only
                // the check in the next condition guards against it.
                JsonObject json = (JsonObject) result;
                // Success needs all four conditions together; for example, status 200 with a body
                // holding only accessToken takes the failure branch.
                if (status == 200 && result != null && Utils.containsKey(json, "accessToken")
                        && Utils.containsKey(json, "refreshToken")) {
                    AnalyticsExtensionsKt.publish(AppEventFactory.create(eventType, null, "Login",
                            "Login Success", "Auto Login", bundle -> kotlin.Unit.INSTANCE), 1);
                    // The tokens are stored before requestSubscriptionCall(true) runs.
                    GamesSettingsManager.getInstance().updateAuthorizationTokens(
                            json.get("accessToken").getAsString(), json.get("refreshToken").getAsString());
                    activity.requestSubscriptionCall(true);
                } else {
                    AnalyticsExtensionsKt.publish(AppEventFactory.create(eventType, null, "Login",
                            "Auto Login Failed", "LCM Refresh Token", bundle -> kotlin.Unit.INSTANCE), 1);
                    // The activity ends cancelled with no result data, and no tokens are stored.
                    activity.finishWithResult(Activity.RESULT_CANCELED, null);
                }
                break;
            case 3:
                FavouriteManager favouriteManager = (FavouriteManager) this.target;
                // All five arguments reach the manager unchanged.
                favouriteManager.onFavouritesFetched(response, headers, result, details, status);
                break;
            case 4:
                Runnable runnable = (Runnable) this.target;
                // A static handler receives the Runnable together with the result, leaving it to
                // decide what to run.
                UserManager.onPersonalizationStatusResult(runnable, response, headers, result,
                        details, status);
                break;
            case 5:
                Library.ActionCallback actionCallback = (Library.ActionCallback) this.target;
                UserManager.onImagesLookupTableResult(actionCallback, response, headers, result,
                        details, status);
                break;
            case 6:
                RenderableRecyclerView renderableAdapter = (RenderableRecyclerView) this.target;
                // The pagination callback is fetched from the view at the moment the result
                // arrives, then handed the full result.
                renderableAdapter.getPaginationApiCallback().onResult(response, headers, result, details, status);
                break;
            // Kind 7 is the only remaining value any constructor sets, so the carousel case is
            // handled here.
            default:
                RenderableCarousel renderableCarousel = (RenderableCarousel) this.target;
                RenderableCarousel.onFetchResult(renderableCarousel, response, headers, result, details, status);
                break;
        }
    }
}
