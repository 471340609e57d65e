/*
 * Handles the popup that starts buying access to an article. Confirming may first opt into push
 * notifications. It then either hands over to the voucher popup or fetches the purchasable
 * subscription types and passes the response to handlePurchaseResult, which picks a type and calls
 * purchaseSubscription. Cancelling cancels the article's PURCHASING state, and the cancel path and
 * each failure path notify the click callback.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;

import co.uk.infomedia.humley.orangejuegos.R;

import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.tools.Utils;

import retrofit2.Call;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Popup callback that starts either the voucher flow or the subscription purchase.
 */
class GamesApplicationManager$17 implements UserManager.PopupClickCallback {

	public final GamesApplicationManager manager;
	public final Context context;
	public final HashMap data;
	public final Library.ClickCallback clickCallback;

	public GamesApplicationManager$17(GamesApplicationManager manager, Context context, HashMap data, Library.ClickCallback clickCallback) {
		this.manager = manager;
		this.context = context;
		this.data = data;
		this.clickCallback = clickCallback;
	}

	/**
	 * Checks whether a subscription type belongs to the STANDARD category.
	 *
	 * @param subscriptionMap the data map
	 * @return true, if the type category is STANDARD
	 */
	private static boolean isStandardType(HashMap subscriptionMap) {
		// A missing typeCategory gives null, which does not equal "STANDARD".
		Object typeCategory = subscriptionMap.get("typeCategory");

		return "STANDARD".equals(typeCategory);
	}

	@Override
	public void onPositiveButtonClick(NitroDialog dialog) {

		// The opt-in runs before either flow and does not depend on what the user does next.
		if (NitroApplication.getInstance().getSettingsManager().isFeatureEnabled("pushNotificationsOptInFromSubscription",false)) {
			NitroApplication.getInstance().getUserManager().pushNotificationOptIn();

		}

		// Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
		// different value falls through to the store purchase.
		if (Boolean.parseBoolean(SettingsManager.getInstance().getValueFromClientConfig("useVoucherSubscriptionFlow", "false")) ) {
			manager.showVoucherPopup(context, data, NitroDialog.ButtonOrientation.VERTICAL, clickCallback);
		} else {
			JsonObject endpoint = APIManager.getRequestConfig("lcm", "purchasableSubscriptionType");

			ArrayList<String> contentTypes = new ArrayList<>();
			JsonObject query = null;
			// If the request config or its query is missing, the content type list stays empty and
			// is still sent.
			if (endpoint != null) {
				query = endpoint.getAsJsonObject("query");
			}
			if (query != null) {
				contentTypes = Utils.toStringsArrayList(query.getAsJsonArray("inclContTypes"));
			}

			// The response goes to the static handlePurchaseResult together with this callback,
			// which gives it access to the manager.
			APIManager.getInstance().performCall("lcm","purchasableSubscriptionType", (response, responseHeaders, body, errorBody, responseCode) -> handlePurchaseResult(this, context, clickCallback, data, response, responseHeaders, body, errorBody, responseCode), contentTypes, NitroApplication.getInstance().getSettingsManager().getLocale().toString());
		}
	}

	public void onNegativeButtonClick(NitroDialog dialog) {

		Library.getStateManager().cancelOperation(data, ArticleState.PURCHASING);

		Utils.notifyClickCallback(clickCallback);
	}

	static void handlePurchaseResult(GamesApplicationManager$17 me, Context context, Library.ClickCallback clickCallback, HashMap data, Call response, HashMap responseHeaders, Object body, Object errorBody, int responseCode) {
		// A success status with a null body is handled the same way as an error.
		if (HttpStatusUtils.isSuccessStatus(responseCode) && body != null) {
			JsonArray subscriptionTypes = (JsonArray) body;

			ArrayList<HashMap<String, Object>> availableSubscriptions = Utils.toArrayList(subscriptionTypes);

			if (availableSubscriptions == null || availableSubscriptions.isEmpty()) {
				me.manager.showPurchaseFailedDialog(context, LocalizationManager.getInstance().getTranslatedStringById(R.string.consumerDescription_INTERNAL_SERVER_ERROR));
				Utils.notifyClickCallback(clickCallback);
			} else {
				// A STANDARD type is preferred, with the first entry as the fallback. Example: for
				// [{id "a", typeCategory "PREMIUM"}, {id "b", typeCategory "STANDARD"}], entry "b"
				// is bought with purchaseIdentifier "b"; with no STANDARD entry, "a" would be
				// bought.
				HashMap<String, Object> subscriptionToBuy = (HashMap<String, Object>) Utils.findFirst(availableSubscriptions, GamesApplicationManager$17::isStandardType);

				if (subscriptionToBuy == null)
					subscriptionToBuy = availableSubscriptions.get(0);

				if (subscriptionToBuy != null) {
					// The type's id is copied under purchaseIdentifier in the same map that is
					// passed to purchaseSubscription.
					subscriptionToBuy.put("purchaseIdentifier", subscriptionToBuy.get("id"));
				}

				me.manager.purchaseSubscription(context, GamesApplicationManager.getArticleFromData(data), subscriptionToBuy, clickCallback);
			}
		} else {
			me.manager.showPurchaseFailedDialog(context, LocalizationManager.getInstance().getTranslatedStringById(R.string.consumerDescription_INTERNAL_SERVER_ERROR));
			Utils.notifyClickCallback(clickCallback);
		}
	}
}
