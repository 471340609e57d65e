/*
 * Receives the result of a subscribe request started by the purchase callback it wraps and reaches
 * the shop manager through that callback's manager field: login and subscribe failures each show a
 * failure dialog on the current activity with their own message, and success hands the purchase
 * token to the purchase listener's verify callback and publishes an analytics event.
 */
package com.quaravex.gamesshop.managers;

import kotlin.Unit;
import app.analytics2.AppEventFactory;
import app.analytics2.EventType;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.SubscribeCallbackHelper;
import com.quaravex.nitro.managers.UserManager;

class GamesApplicationManager$1$1 implements UserManager.SubscribeCallback
{
	public final GamesApplicationManager$1 outer;

	public GamesApplicationManager$1$1(GamesApplicationManager$1 purchaseCallback) {
		super();
		outer = purchaseCallback;
	}

	@Override
	public void onLoginFailed(String errorMessage)
	{
		outer.manager.showSubscribeFailedDialog(NitroApplication.getCurrentActivity(), R.string.login_failed);
	}

	@Override
	public void onSubscribeFailed(String errorMessage)
	{
		outer.manager.showSubscribeFailedDialog(NitroApplication.getCurrentActivity(), R.string.errorDialog_subscriptionFailedMessage);
	}

	@Override
	public void onSubscribeSucceeded(String purchaseToken, String orderId)
	{
		// Whatever verify callback is set on the purchase listener at this moment runs; the
		// restore path sets one that posts a refresh event just before it subscribes.
		outer.manager.mPurchaseListener.getVerifyCallback().onVerified(purchaseToken);

		AnalyticsExtensionsKt.publish(AppEventFactory.create(EventType.Event, null,"Purchase"
				, "InApp Purchase Success",  null,bundle -> Unit.INSTANCE), 1);

	}

	@Override
	public void onCancelled()
	{
		SubscribeCallbackHelper.onSubscribeDone(this);
	}
}
