/*
 * Handles the buttons of the promo popup opened by GamesUserManager.subscribeFromOverlayPopup.
 * Both buttons publish a teaser-response analytics event for the popup's subscription type. The
 * positive button also starts a subscription to that type and passes this object to
 * GamesUserManagerPromoSubscribeCallback, which later uses its manager and context fields.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import com.quaravex.gamesshop.analytics.GamesPublicationsProvider;
import com.quaravex.gamesshop.analytics.GamesPublicationsProviderKt;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.UserManager;

import java.util.HashMap;

class GamesUserManagerPromoPopupCallback implements UserManager.PopupClickCallback {
    public final GamesUserManager manager;
    public final Context context;
    public final String subscriptionTypeId;

    public GamesUserManagerPromoPopupCallback(GamesUserManager gamesUserManager, String subscriptionTypeId, Context context) {
        manager = gamesUserManager;
        this.subscriptionTypeId = subscriptionTypeId;
        this.context = context;
    }

    @Override
    public void onPositiveButtonClick(NitroDialog dialog) {
        AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getSubTeaserPopupResponseEvent(
                subscriptionTypeId, GamesPublicationsProvider.TeaserPopupResponse.Positive));
        // The request carries only the subscription type id; the result goes to the subscribe
        // callback, which keeps this object as its parent.
        manager.subscribe(NitroApplication.getCurrentActivity(), new HashMap<String, Object>() {
            {
                this.put("id", subscriptionTypeId);
            }
        }, new GamesUserManagerPromoSubscribeCallback(this));
    }

    @Override
    public void onNegativeButtonClick(NitroDialog dialog) {
        // A decline only records analytics and starts nothing else.
        AnalyticsExtensionsKt.publish(GamesPublicationsProviderKt.getGamesPublicationProvider().getSubTeaserPopupResponseEvent(
                subscriptionTypeId, GamesPublicationsProvider.TeaserPopupResponse.Negative));
    }
}
