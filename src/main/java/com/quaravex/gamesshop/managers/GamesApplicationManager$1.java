/*
 * Turns billing events into a subscribe request for a completed store purchase. A new purchase and
 * a restore both end in subscribeViaLcm. That method copies the first purchase's order ID and
 * token into a subscription map, stores the token on the billing manager and passes the map to
 * UserManager.subscribe with a GamesApplicationManager$1$1 callback. A restore first calls
 * requestSubscriptions, then picks the in-app subscription type from settings and installs a
 * verify callback that posts a refresh event. A billing error shows a warning snackbar on the
 * current activity.
 */
package com.quaravex.gamesshop.managers;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.billing.PurchaseListener;
import com.quaravex.nitro.billing.PurchaseCallbackHelper;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.Utils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * Purchase callback that subscribes completed in-app purchases via LCM.
 */
class GamesApplicationManager$1 implements PurchaseListener.PurchaseCallback
{
	public final GamesApplicationManager manager;

	public GamesApplicationManager$1(GamesApplicationManager gamesApplicationManager) {
		manager = gamesApplicationManager;
	}

	public void onServiceDisconnected()
	{
		PurchaseCallbackHelper.notifyStopped(this);
	}

	/*
	 * &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&& LCM FLOW &&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&&
	 */

	public void onPurchaseSucceeded(List<Purchase> purchases, HashMap<String, Object> subscription)
	{
		if(purchases == null || subscription == null || purchases.size() <= 0)
			return;

		subscribeViaLcm(purchases,subscription);
	}


	@Override
	public void onError(BillingResult billingResult)
	{
		int errorMessageRes = R.string.purchase_failed;

		// 7: the item is already owned
		if(billingResult.getResponseCode() == 7)
			errorMessageRes = R.string.purchase_item_already_owned;

		String message = ExtensionsKt.localize(errorMessageRes);
		Utils.showSnackBarMessage(NitroApplication.getCurrentActivity().getRefreshView(), message, co.uk.infomedia.humley.orangejuegos.R.color.top_snack_bar_warning);

	}

	private void subscribeViaLcm(List<Purchase> purchases, HashMap<String, Object> subscription)
	{
		// Only the first purchase is used, and any later entries in the list are ignored. The
		// order ID and token are written into the map passed in, so in the restore path they land
		// in the subscription type map object read from settings.
		Purchase purchase = purchases.get(0);
		subscription.put("orderId", purchase.getOrderId());
		subscription.put("purchaseToken", purchase.getPurchaseToken());
		manager.mBillingManager.purchaseToken = purchase.getPurchaseToken();
		UserManager.SubscribeCallback subscribeCallback = new GamesApplicationManager$1$1(this);

		UserManager.getInstance().subscribe(NitroApplication.getCurrentActivity(), subscription, subscribeCallback);
	}



	@Override
	public void onRestore(List<Purchase> purchases)
	{
		if(purchases == null || purchases.size() <= 0)
			return;

		// refresh the subscriptions first, then subscribe with the in-app subscription type
		UserManager userManager = NitroApplication.getInstance().getUserManager();
		UserManager.SubscriptionTypesListener runnable = () -> {
			HashMap<String, HashMap<String, Object>> subscription = NitroApplication.getInstance().getSettingsManager().subscriptionTypes.value();
			if(subscription == null)
				return;
			for(String key : subscription.keySet())
			{
				HashMap<String, Object> subscriptionObject = subscription.get(key);
				if(subscriptionObject == null)
					continue;

				Utils.attributesArrayToHashMap(subscriptionObject);

                // The first entry in HashMap iteration order whose payment_platform equals
                // "in_app", the lowercased enum name, is used. The loop stops there, so a restore
                // sends at most one subscribe request.
                if (subscriptionObject.containsKey("payment_platform") && UserManager.PaymentMethod.IN_APP.name().toLowerCase().equals(subscriptionObject.get("payment_platform"))) {

                    // This is set before subscribing so that a successful subscribe reaches
                    // postRefreshSubscriptionsEvent through the verify callback.
                    manager.mPurchaseListener.setVerifyCallback(GamesApplicationManager$1::postRefreshSubscriptionsEvent);

                    subscribeViaLcm(purchases, subscriptionObject);

                    break;
                }
			}
		};

		userManager.requestSubscriptions(NitroApplication.getCurrentActivity(), runnable);

	}


	@Override
	public void onRestoreFailed()
	{
		PurchaseCallbackHelper.notifyStarted(this);
	}

	private static void postRefreshSubscriptionsEvent(String callerMethod)
	{
		EventBus.getDefault().post(new NitroEvent("refresh_subscriptions"));
	}
}
