/*
 * Turns a structure URL into views inside a container. Static helpers check the URL scheme and
 * build or start the Intent for the activity that shows it. refreshWithURL reads the structure
 * from a network call through APIManager, or from the stored config structure when offline, and
 * hands it to renderStructure. The private render then walks the structure's "substructure" array,
 * inflating one layout per child template into the container view and passing each child its JSON.
 * mRenderState moves from REFRESHING to RENDERING to DONE or FAILED, and mCall holds the call in
 * flight. The template definitions are loaded once into a static field shared by all instances.
 */
package com.quaravex.nitro.rendering;

import retrofit2.Call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CheckResult;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.transition.TransitionManager;

import validation.Preconditions;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.quaravex.gamesshop.activities.ClientConfigFlags;
import com.quaravex.nitro.ArticleUtils;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.api.APIManager;
import com.quaravex.nitro.api.HttpStatusUtils;
import com.quaravex.nitro.interfaces.Refreshable;
import com.quaravex.nitro.interfaces.Renderable;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.tools.LoadingIndicator;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;

import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Renderable that a Refreshable container uses for loading and drawing its content;
 * getRenderDelegate returns this same object.
 */
public class DynamicRenderer implements Renderable {
	/**
	 * Shared by every instance and filled lazily by getTemplateDefinitions; each constructor
	 * reassigns it to that same cached object.
	 */
	private static JsonObject mTemplateDefinitions;
	/**
	 * Resolved once in the constructor from the container and never replaced; every inflated child
	 * is added here.
	 */
	private final ViewGroup mContainerView;
	private final Refreshable mContainer;

	/**
	 * Starts as NONE; refreshWithURL, renderStructure, the result callback and showFailedView
	 * change it.
	 */
	private RenderState mRenderState = RenderState.NONE;
	private JsonObject mJsonObject = null;
	private Context mContext = null;
	/**
	 * Non-null while a network request is in flight; isRefreshing depends on this, and the
	 * response handler clears it.
	 */
	private Call<?> mCall = null;
	private Gson mGson = new Gson();
	//@formatter:off
	private String mStructureName = "";
	private String mRootStructureName = "";
	private boolean focusHandlingEnabled = false;
	private boolean lazyRenderOnEvent;
	private boolean inFocus;
	private Focusable currentViewInFocus;
	/**
	 * Keeps the default of 50 unless setVisibilityPercentageThreshold receives an integer string.
	 */
	private int visibilityPercentageThreshold = 50;
	//@formatter:on
	private String mStructureId = "";

	/**
	 * Set by refreshWithURL from the caller's first argument when that argument is a non-empty
	 * HashMap.
	 */
	private HashMap<String,String> mQueryParams;
	/**
	 * Filled either from a JSON object string or directly from a map, through the
	 * setStructureQueryParams overloads.
	 */
	private HashMap<String,String> structureQueryParams;
	private String clickUrl;
	private String clickUrlParams;
	private HashMap<String,Object> mTrackingConfig;
	private boolean isLazyRenderingEnabled = false;
	private String localProvider;
	private String hasBack;
	private String structureCustomScheme;

	/**
	 * mContainer must be assigned before getContainerView runs, because that method reads it; a
	 * container that does not resolve to a ViewGroup is stopped by the Preconditions check.
	 */
	public DynamicRenderer(final Refreshable container, final Context context) {
		mContainer = container;
		mContainerView = getContainerView();
		mContext = context;
		mTemplateDefinitions = getTemplateDefinitions();
	}

	/**
	 * Hides the refresh and empty views, then asks the flavor delegate for a failed view whose
	 * retry action calls refreshWithURL again with the same url, cache, callback and args. That is
	 * the four-argument overload, so the retry shows the loading indicator and does not clear the
	 * container. When the delegate returns null, nothing is added.
	 */
	private void addFailedView(final String url, final Boolean cache, final RenderCallback callback, final Object... args) {

		mContainer.showRefreshView(false);
		mContainer.showEmptyView(false);

		final View failedView = NitroApplication.getInstance().getFlavorDelegate().getConfigurableFailedView(mContainer, () -> refreshWithURL(url, cache, callback, args));

		if (failedView != null) {
			final ViewGroup viewGroup = (ViewGroup) mContainer.getRefreshView();

			// The transition runs only when the client flag "animateErrorView" is enabled; its
			// default is "false".
			if (ClientConfigFlags.isClientConfigEnabled("animateErrorView", "false")) {
				TransitionManager.beginDelayedTransition(viewGroup, null);
			}
			// Clears every child of the refresh view, not only an earlier failed view, before the
			// new failed view goes in.
			viewGroup.removeAllViews();
			viewGroup.addView(failedView);
		}

	}

	/**
	 * Puts the container bundle under data.customProperties.containerBundle of a child structure
	 * and creates customProperties first when it is absent. A null bundle leaves the child
	 * unchanged.
	 */
	private void appendBundleData(final JsonObject data, final JsonObject containerBundle) {
		if (containerBundle == null) {
			return;
		}
		final JsonObject dataSet = (JsonObject) Utils.getObjectForKeyPath(data, "data");
		JsonObject customPropertiesObject = (JsonObject) Utils.getObjectForKeyPath(data, String.format("%s.%s", "data", "customProperties"));
		if (customPropertiesObject == null) {
			customPropertiesObject = new JsonObject();
			dataSet.add("customProperties", customPropertiesObject);
		}
		customPropertiesObject = (JsonObject) Utils.getObjectForKeyPath(data, "data.customProperties");
		customPropertiesObject.add("containerBundle", containerBundle);
	}

	@CheckResult
	private ViewGroup getContainerView() {
		Object obj = mContainer;
		if (obj instanceof Activity) {
			obj = ((Activity) obj).findViewById(android.R.id.content);
		} else if (obj instanceof Fragment) {
			obj = ((Fragment) obj).getView();
		}

		Preconditions.require("Container must be a ViewGroup", obj instanceof ViewGroup);

		return (ViewGroup) obj;
	}

	@Nullable
	@CheckResult
	public static Intent getIntentByActivityClass(final Context context, final String path, final HashMap<String,Object> arguments, Class activityClass) {
		final Intent intent = new Intent(context, activityClass);
		intent.putExtra("url", path);
		intent.putExtra("data", arguments);
		if (arguments != null && arguments.containsKey("query") && path != null && path.equals("structureref://search")) {
			intent.putExtra("query", (String) arguments.get("query"));
			intent.setAction(Intent.ACTION_SEARCH);
		}
		NitroApplication.getInstance().getFlavorDelegate().appendExtraDataToActivityIntent(intent, context, path, arguments, activityClass);
		return intent;
	}

	@CheckResult
	public static Intent getIntentToRenderURL(final Context context, final String url, final HashMap<String,Object> arguments) {
		final URL parsed = validateUrl(url);
		if (parsed == null) {
			return null;
		}
		try {
			final String name = (String) ApplicationManager.getClassMapper().get(parsed.getHost());
			final String fullName = name != null ? name : NitroApplication.getInstance().getDefaultActivity();
			final Class<?> classObj = Class.forName(fullName);
			return DynamicRenderer.getIntentByActivityClass(context, url, arguments, classObj);
		} catch (final Exception e) {
			LoggerManager.error(e, "Render URL");
			return null;
		}
	}

	@CheckResult
	private static synchronized JsonObject getTemplateDefinitions() {
		if (mTemplateDefinitions == null) {
			mTemplateDefinitions = (JsonObject) Utils.readAssetFile("TemplateDefinitions.json",true);
			mTemplateDefinitions = NitroApplication.getInstance().addCustomTemplatesDefinition(mTemplateDefinitions);
		}
		return mTemplateDefinitions;
	}

	/**
	 * Reverses showLoadingIndicator: it shows the refresh view again, then removes the indicator
	 * found by its id, if there is one.
	 */
	public static void removeLoadingIndicator(Refreshable container) {
		container.showRefreshView(true);
		LoadingIndicator loadingIndicator = ((ViewGroup) container.getRefreshView()).findViewById(R.id.loading_indicator);
		if (loadingIndicator != null) {
			((ViewGroup) container.getRefreshView()).removeView(loadingIndicator);
		}
	}

	/**
	 * Convenience form with no container bundle, used by the offline path.
	 */
	private void renderStructure(final String url, final Boolean cache, final RenderCallback callback, final Object result, final Object[] args, String path) {
		renderStructure(url, cache, callback, result, args, path, null);
	}

	/**
	 * Reads from arguments at once, so arguments must be non-null. When "isDialog" is true the
	 * content opens as a dialog; otherwise an Intent is started, and a URL that gives no Intent is
	 * ignored silently.
	 */
	public static void renderUrl(final Context context, final String url, final HashMap<String,Object> arguments) {
		if (Utils.isTrue(arguments.get("isDialog"))) {
			ApplicationManager.renderDialog(context, arguments);
		} else {
			final Intent intent = getIntentToRenderURL(context, url, arguments);
			if (intent != null) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * Writes the lazyRenderingEnabled value into data.customProperties of this node and then
	 * recurses through every nested substructure. An exclusion matches by substring against the
	 * JSON text of the node's template element. It skips the write only for that node; the node's
	 * children are still visited and checked on their own.
	 */
	private void setupLazyRenderingForChild(JsonObject h, String[] excludeArray, JsonElement lazyRenderingEnabled) {
		boolean skipTemplate = false;
		if (excludeArray != null) {
			JsonElement template = Utils.getObjectForKeyPath(h, String.format("%s", "template"));
			if (template != null) {
				String templateName = template.toString();
				for(String excluded: excludeArray) {
					if (templateName.contains(excluded)) {
						skipTemplate = true;
						break;
					}
				}
			}
		}
		if (!skipTemplate) {
			Utils.setObjectForKeyPath(h, lazyRenderingEnabled, String.format("%s.%s.%s", "data", "customProperties", "lazyRenderingEnabled"));
		}
		if (h.has("substructure")) {
			JsonElement substructure = h.get("substructure");
			JsonArray array = substructure.getAsJsonArray();
			for(JsonElement child: array) {
				setupLazyRenderingForChild((JsonObject)child, excludeArray, lazyRenderingEnabled);
			}
		}
	}

	/**
	 * The state is set to FAILED before the failed view is added, so code reading the state during
	 * the retry setup already sees the failure.
	 */
	private void showFailedView(final String url, final Boolean cache, final RenderCallback callback, final Object[] args) {
		setRenderState(RenderState.FAILED);
		addFailedView(url, cache, callback, args);
	}

	/**
	 * Adds an indicator only when none with the loading_indicator id exists, so repeated calls do
	 * not stack indicators.
	 */
	public static void showLoadingIndicator(Refreshable container) {
		LoadingIndicator loaderIndicator = ((ViewGroup) container.getRefreshView()).findViewById(R.id.loading_indicator);
		if (loaderIndicator == null) {
			loaderIndicator = Utils.getLoadingIndicator((ViewGroup) container.getRefreshView());
			container.showRefreshView(false);
			((ViewGroup) container.getRefreshView()).addView(loaderIndicator);
		}
	}

	@CheckResult
	public static URL validateUrl(final String urlToParse) {
		URL url = null;
		try {
			url = new URL(urlToParse);
			//@formatter:off
			if (Arrays.asList("structureref", "app", "popup", "action").indexOf(url.getProtocol()) == -1) {
				return null;
			}
			//@formatter:on
		} catch (final Exception e) {
			/* do nothing */
		}
		return url;
	}

    /**
     * Cancels the request but leaves mCall set. The response handler returns early for cancelled
     * calls, so mCall stays set until the next performCall assignment replaces it.
     */
    public void cancelRefresh() {
		if (mCall != null) {
			mCall.cancel();
		}
	}

	/**
	 * Uses "entries" as the output key, the key the list templates read.
	 */
	public void convertItemsToEntries(final JsonObject data) {
		convertItemsToEntries(data, "entries");
	}

	@Override
	@CheckResult
	public APIManager getAPIManager() {
		return APIManager.getInstance();
	}

	@Override
	@CheckResult
	public String getClickUrl() {
		return clickUrl;
	}

	@Override
	@CheckResult
	public String getClickUrlParams() {
		return clickUrlParams;
	}

	@Override
    @CheckResult
	public Focusable getCurrentViewInFocus() {
		return currentViewInFocus;
	}

	@Override
    @CheckResult
	public String getHasBack() {
		return hasBack;
	}

	@CheckResult
	public String getInternalTemplateName(final String externalName) {
		final JsonObject definition = mTemplateDefinitions;
		if (!definition.has(externalName)) {
			LoggerManager.warn("Template definition for '" + externalName + "' not found");
			return null;
		}
		final JsonObject tmpl = definition.get(externalName).getAsJsonObject();
		return tmpl.get("layout").getAsString();
	}

	@Override
	@CheckResult
	public JsonObject getJson() {
		return mJsonObject;
	}

	@Override
    @CheckResult
	public String getLocalProvider() {
		return localProvider;
	}

	@Override
	@CheckResult
	public HashMap<String,String> getQueryParameters() {
		return mQueryParams;
	}

	@Override
	public RenderState getRenderState() {
		return mRenderState;
	}

	@Override
	@CheckResult
	public String getRootStructureName() {
		return mRootStructureName;
	}

	@Override
	@CheckResult
	public String getStructureCustomScheme() {
		return structureCustomScheme;
	}

	@Override
	@CheckResult
	public String getStructureId() {
		return mStructureId;
	}

	@Override
	@CheckResult
	public String getStructureName() {
		return mStructureName;
	}

	@Override
	public HashMap<String,String> getStructureQueryParams() {
		return structureQueryParams;
	}

	@CheckResult
	public String getSubscriptionPaymentMethodInfo(final String paymentMethod) {
		return getSubscriptionPaymentMethodInfo(paymentMethod, null);
	}

	@CheckResult
	public String getSubscriptionTypeHeadlineString(final String currentLanguage, final HashMap entry) {
		final String amount = Utils.getValueByKey(entry, "amount");
		if (!TextUtils.isEmpty(amount) && entry.containsKey("durationUnit_" + currentLanguage) && entry.containsKey("currency_" + currentLanguage)) {
			final String formatStr = "ar".equals(currentLanguage) ? "%2$s  %1$s / %3$s" : "%1$s  %2$s / %3$s";
			final String headline = String.format(formatStr, entry.get("currency_" + currentLanguage), Utils.getValueByKey(entry, "amount"), entry.get("durationUnit_" + currentLanguage));
			return headline;
		}
		return null;
	}

	@Override
	@CheckResult
	public HashMap<String,Object> getTrackingConfig() {
		return mTrackingConfig;
	}

	@Override
	public int getVisibilityPercentageThreshold() {
		return visibilityPercentageThreshold;
	}

	@Override
	public boolean isFocusHandlingEnabled() {
		return focusHandlingEnabled;
	}

	@Override
	public boolean isInFocus() {
		return inFocus;
	}

	@Override
	public boolean isLazyRenderOnEvent() {
		return lazyRenderOnEvent;
	}

	@Override
	public boolean isLazyRenderingEnabled() {
		return isLazyRenderingEnabled;
	}

	public boolean isRefreshing() {
		return mCall != null;
	}

	@Override
    public void refreshWithURL(final String url, final Boolean cache, boolean clear, boolean justrerender, boolean showloading, final RenderCallback callback, final Object... args) {
		refreshWithURL(url, cache, clear, justrerender, showloading, null, callback, args);
	}

	@Override
    public void render(final String path, final RenderCallback callback) {
		render(path, false, callback);
	}

	@Override
    public void setClickUrl(final String value) {
		clickUrl = value;
	}

	@Override
    public void setClickUrlParams(final String value) {
		clickUrlParams = value;
	}

	@Override
    public void setCurrentViewInFocus(final Focusable view) {
		currentViewInFocus = view;
	}

	@Override
	public void setFocusHandlingEnabled(final boolean value) {
		focusHandlingEnabled = value;
	}

	@Override
    public void setHasBack(final String value) {
		hasBack = value;
	}

	@Override
	public void setInFocus(final boolean value) {
		inFocus = value;
	}

	@Override
	public void setJson(Object object) {
		mJsonObject = Utils.toJsonObject(object);
	}

	@Override
	public void setLazyRenderOnEvent(final boolean value) {
		lazyRenderOnEvent = value;
	}

	@Override
	public void setLazyRenderingEnabled(final boolean value) {
		this.isLazyRenderingEnabled = value;
	}

	@Override
    public void setLocalProvider(final String value) {
		localProvider = value;
	}

	@Override
    public void setQueryParameters(final HashMap value) {
		mQueryParams = value;
	}

	public void setRenderState(RenderState state) {
		mRenderState = state;
	}

	@Override
	public void setRootStructureName(final String structureName) {
		mRootStructureName = structureName;
	}

	@Override
    public void setStructureCustomScheme(final String value) {
		structureCustomScheme = value;
	}

	@Override
	public void setStructureId(final String structureId) {
		mStructureId = structureId;
	}

	@Override
	public void setStructureName(final String structureName) {
		mStructureName = structureName;
	}

	@Override
    public void setStructureQueryParams(final String value) {
		if (value == null) {
			return;
		}
		final Type type = new TypeToken<HashMap<String,String>>() {
		}.getType();
		structureQueryParams = mGson.fromJson(value, type);
	}

	public void setTrackingConfig(final HashMap<String,Object> value) {
		mTrackingConfig = value;
	}

	/**
	 * Takes a JSON string or a JsonObject and applies its data.customProperties to the container
	 * view. The whole map is set as the "data" property, and then each property is set on its own
	 * through reflection. A structure without customProperties changes nothing.
	 */
	public void setValuesFromJson(Object source) {
		if (source == null) {
			return;
		}
		JsonObject root;
		if (source instanceof String) {
			root = (JsonObject) mGson.fromJson((String) source, JsonObject.class);
		} else {
			root = (JsonObject) source;
		}
		ViewGroup container = getContainerView();
		final JsonObject customData = (JsonObject) Utils.getObjectForKeyPath(root, String.format("%s.%s", "data", "customProperties"));
		if (customData == null) {
			return;
		}
		Utils.setPropertyWithReflection(container, "data", Utils.toMap(customData), HashMap.class);
		Utils.setPropertiesWithReflection(container, customData);

	}

	@Override
	public void setVisibilityPercentageThreshold(final String value) {
		if (Utils.isInteger(value)) {
			visibilityPercentageThreshold = Integer.parseInt(value);
		}
	}

	/**
	 * The second parameter receives the cache flag at every call site and is forwarded unchanged
	 * as the cache flag of a retry. The wrapping callback sets DONE for a non-null result or shows
	 * the failed view for null, and always forwards the result. It is also handed to every
	 * inflated child, because render passes its callback down.
	 */
	private void renderStructure(String url, Boolean showloading, @NotNull final RenderCallback callback, Object result, Object[] args, String focusSubPath, JsonObject containerBundle) {
		setRenderState(RenderState.RENDERING);
		setJson(result);
		RenderCallback resultCallback = renderResult -> {
			if (renderResult != null) {
				setRenderState(RenderState.DONE);
			} else {
				showFailedView(url, showloading, callback, args);
			}
			callback.onResult(renderResult);
		};
		if (containerBundle != null) {
			render(focusSubPath, false, containerBundle, resultCallback);
		} else {
			render(focusSubPath, resultCallback);
		}
	}

	/**
	 * Only the first key found in the order wallet, subscriptions, transactions,
	 * subscriptionTypes, collectionEntries is processed. Its list is converted to maps, each entry
	 * is enriched, the original key is removed, and the list is written back as a JSON array under
	 * outputKey. When the list cannot be read, json stays as it was.
	 */
	public void convertItemsToEntries(final JsonObject json, String outputKey) {
		if (json.has("wallet")) {
			final ArrayList<HashMap<?,?>> wallet = (ArrayList<HashMap<?,?>>) Utils.getValueByKey(Utils.toMap(json), "wallet", ArrayList.class);
			if (wallet != null) {

				// Each wallet entry is prepared as an article and also stored in DataManager
				// before the list is written back.
				for (final HashMap entry : wallet) {
					ArticleUtils.prepareArticle(entry);
					DataManager.getInstance().storeArticle(entry);
				}

				json.remove("wallet");
				final JsonArray tmp = (JsonArray) mGson.fromJson(mGson.toJson(wallet), JsonArray.class);
				json.add(outputKey, tmp);
			}
		} else if (json.has("subscriptions")) {
			final ArrayList<HashMap<?,?>> subscriptions = (ArrayList<HashMap<?,?>>) Utils.getValueByKey(Utils.toMap(json), "subscriptions", ArrayList.class);

			if (subscriptions != null) {
				for (final HashMap entry : subscriptions) {
					// Copies subscriptionType.name to title, created to releaseDate and price to
					// prices, so subscriptions fill the same fields that article templates use.
					final String subscriptionName = (String) Utils.getObjectForKeyPath(entry, "subscriptionType.name");
					if (!TextUtils.isEmpty(subscriptionName)) {
						entry.put("title", subscriptionName);
					}
					if (entry.containsKey("created")) {
						entry.put("releaseDate", entry.get("created"));
					}
					if (entry.containsKey("price")) {
						entry.put("prices", entry.get("price"));
					}
				}

				json.remove("subscriptions");
				final JsonArray tmp = (JsonArray) mGson.fromJson(mGson.toJson(subscriptions), JsonArray.class);
				json.add(outputKey, tmp);
			}
		} else if (json.has("transactions")) {
			final ArrayList<HashMap<?,?>> transactions = (ArrayList<HashMap<?,?>>) Utils.getValueByKey(Utils.toMap(json), "transactions", ArrayList.class);
			if (transactions != null) {
				for (final HashMap entry : transactions) {
					// Copies transactionType to title and transactionDate to releaseDate; a
					// non-null price becomes prices.
					if (entry.containsKey("transactionType")) {
						entry.put("title", entry.get("transactionType"));
					}
					if (entry.containsKey("transactionDate")) {
						entry.put("releaseDate", entry.get("transactionDate"));
					}
					final Object price = Utils.getValueByKey(entry, "price", Object.class);
					if (price != null) {
						entry.put("prices", price);
					}
				}

				json.remove("transactions");
				final JsonArray tmp = (JsonArray) mGson.fromJson(mGson.toJson(transactions), JsonArray.class);
				json.add(outputKey, tmp);
			}
		} else if (json.has("subscriptionTypes")) {
			final ArrayList<HashMap<?,?>> subscriptionTypes = (ArrayList<HashMap<?,?>>) Utils.getValueByKey(Utils.toMap(json), "subscriptionTypes", ArrayList.class);

			if (subscriptionTypes != null) {
				// Language-specific keys carry a language suffix, for example "name_en" when the
				// setting is "en".
				final String currentLanguage = NitroApplication.getInstance().getSettingsManager().getLanguage();
				for (final HashMap entry : subscriptionTypes) {
					if (entry.containsKey("id")) {
						entry.put("purchaseIdentifier", entry.get("id"));
					}
					// Runs on each entry before the amount and language-suffixed keys are read
					// below.
					Utils.attributesArrayToHashMap(entry);
					final String amount = Utils.getValueByKey(entry, "amount");
					if (!TextUtils.isEmpty(amount) && entry.containsKey("durationUnit_" + currentLanguage) && entry.containsKey("currency_" + currentLanguage)) {
						entry.put("headline", getSubscriptionTypeHeadlineString(currentLanguage, entry));
					}
					if (entry.containsKey("name_" + currentLanguage)) {
						entry.put("title", entry.get("name_" + currentLanguage));
					}

					if (entry.containsKey("description_" + currentLanguage)) {
						entry.put("description", entry.get("description_" + currentLanguage));
					}

					final String paymentMethods = (String) Utils.getValueByKey(entry, "payment_platform", Object.class);
					if (paymentMethods != null) {
						// The comma-separated platforms are not trimmed. With "a,b", "a" labels
						// the right button and "b" the left one; any platforms after the second
						// are ignored.
						final String[] paymentMethodArray = paymentMethods.split(",");
						entry.put("rightActionButton", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscribe_action_button_title));
						entry.put("rightActionButtonLabel", getSubscriptionPaymentMethodInfo(paymentMethodArray[0]));

						if (paymentMethodArray.length > 1) {
							entry.put("leftActionButton", LocalizationManager.getInstance().getTranslatedStringById(R.string.subscribe_action_button_title));
							entry.put("leftActionButtonLabel", getSubscriptionPaymentMethodInfo(paymentMethodArray[1]));
						}
					}

				}

				json.remove("subscriptionTypes");
				final JsonArray tmp = (JsonArray) mGson.fromJson(mGson.toJson(subscriptionTypes), JsonArray.class);
				json.add(outputKey, tmp);
			}
		} else if (json.has("collectionEntries")) {
			final ArrayList<HashMap<?,?>> collectionEntries = (ArrayList<HashMap<?,?>>) Utils.getValueByKey(Utils.toMap(json), "collectionEntries", ArrayList.class);

			// Collection entries are only moved under outputKey, without per-entry changes.
			if (collectionEntries != null) {
				json.remove("collectionEntries");
				final JsonArray tmp = (JsonArray) mGson.fromJson(mGson.toJson(collectionEntries), JsonArray.class);
				json.add(outputKey, tmp);
			}
		}
	}

	@CheckResult
	public String getSubscriptionPaymentMethodInfo(final String paymentMethodStr, final HashMap<String,Object> trackingData) {
		String label;
		if (TextUtils.isEmpty(paymentMethodStr)) {
			label = LocalizationManager.getInstance().getTranslatedStringById(R.string.lcm_subscription_label);
		} else {
			final UserManager.PaymentMethod paymentMethod = UserManager.PaymentMethod.valueOfIfKnown(paymentMethodStr);
			switch (paymentMethod) {
				case IN_APP:
					if (trackingData != null && trackingData.containsKey("platform-Type") && "APPLE".equals(String.valueOf(trackingData.get("platform-Type")))) {
						label = LocalizationManager.getInstance().getTranslatedStringById(R.string.app_purchase_apple_in_app_subscription_label);
					} else {
						label = LocalizationManager.getInstance().getTranslatedStringById(R.string.in_app_subscription_label);
					}
					break;
				default:
					label = LocalizationManager.getInstance().getTranslatedStringById(R.string.lcm_subscription_label);
					break;
			}
		}
		return label;
	}

    /**
     * NONE holds until the first refresh. REFRESHING is set by refreshWithURL, RENDERING by
     * renderStructure, DONE by a non-null render result, and FAILED by showFailedView.
     */
    public enum RenderState {
        NONE,
        REFRESHING,
        RENDERING,
        DONE,
        FAILED,
        ;
    }

    @Override
    public void refreshWithURL(final String url, final Boolean cache, boolean clearcontainer, boolean userenderonly, boolean loadingindicator, final JsonObject bundle, final RenderCallback callback, final Object... args) {
        if (url == null) {
            return;
        }

        if (loadingindicator){
            showLoadingIndicator(mContainer);
        }

        // Removes a failed view left by an earlier attempt, so that it does not stay above the new
        // content.
        View failedView = mContainer.getRefreshView().findViewById(R.id.refresh_failed_view);

        if (failedView!=null){
            ((ViewGroup) mContainer.getRefreshView()).removeView(failedView);
        }

        mContainer.showEmptyView(false);

        // Cancelling first stops an older response from rendering into the same container after
        // the new one.
        if (isRefreshing()) {
            cancelRefresh();
        }

        setRenderState(RenderState.REFRESHING);

        final URL parsed = validateUrl(url);

        // An unsupported scheme sends an Exception to the callback in place of a result; the state
        // stays REFRESHING.
        if (parsed == null) {
            removeLoadingIndicator(mContainer);
            callback.onResult(new Exception("Scheme not supported"));
            return;
        }

        LoggerManager.debug("protocol %s", parsed.getProtocol());

        String path = null;
        String selector = null;
        String role = null;

        if (parsed.getProtocol().equals("structureref")) {
            path = parsed.getHost() + parsed.getPath();
            selector = "structure";
            role = "structure";
        } else {
            selector = parsed.getHost();
        }
        // Call arguments: path and cache flag first, followed by the caller's arguments
        Object[] tmp = null;
        // With one map argument the array becomes [path, cache, map], three elements. A non-empty
        // map in first position also becomes the query parameters.
        if (args != null && args.length > 0) {
            tmp = new Object[2 + args.length];
            tmp[0] = path;
            tmp[1] = cache;
            System.arraycopy(args, 0, tmp, 2, args.length);
            if (args[0] instanceof HashMap && !((HashMap<String,String>) args[0]).isEmpty()) {
                setQueryParameters(((HashMap<String,String>) args[0]));
            }
        } else {
            tmp = new Object[] { path, cache };
        }
        final Object[] finalArgs = tmp;
        final String fragmentPath = String.format("/%s", "fragment");
        // The text before "/fragment" names the root structure. "home/fragment/news" gives "home";
        // a path without "/fragment" gives null, and render then uses the structure's own name.
        final String focusSubPath = path != null && path.contains(fragmentPath) ? path.substring(0, path.indexOf(fragmentPath)) : null;

        // The offline branch uses the unmodified args, not finalArgs, for rendering and retries.
        if (!Utils.isOnline()) {

            // Offline: render from the stored config structure
            removeLoadingIndicator(mContainer);

            Object structureObject;
            final JsonObject configStructure = SettingsManager.getInstance().configStructure.value();
            if (configStructure == null) {
                showFailedView(url, cache, callback, args);
                return;
            } else {
                structureObject = Utils.getStructureById(configStructure, path);
            }

            // This checks for "fragment" anywhere in the path, a looser test than the "/fragment"
            // one used for focusSubPath.
            if (path != null && path.contains("fragment")) {
                mContainerView.removeAllViews();
            }

            // When the structure is missing but the container already holds views, the existing
            // content stays, no failed view is shown and the callback is not called.
            if (structureObject != null) {
                renderStructure(url, cache, callback, structureObject, args, focusSubPath);
            } else if (mContainerView.getChildCount() == 0) {
                showFailedView(url, cache, callback, args);

            }
            return;
        }

        // mCall is assigned before the response arrives, so isRefreshing is true during the
        // request.
        mCall = getAPIManager().performCall(selector, role, (call, settings, result, error, status) -> {

            // A cancelled call passes its error to the callback and leaves the UI and mCall as
            // they are.
            if (call != null && call.isCanceled()) {
                callback.onResult(error);
                return;
            }

            mCall = null;
            removeLoadingIndicator(mContainer);

            // Clearing happens only after the response arrives, so the old content stays visible
            // while the request runs.
            if (clearcontainer) {
                mContainerView.removeAllViews();
            }

            // Rendering needs all three: a result, no error, and a success HTTP status.
            if (result != null && error == null && HttpStatusUtils.isSuccessStatus(status)) {

                // Rerender-only mode hands the result straight to a Renderable container view; it
                // skips renderStructure, so neither the state nor the callback changes here.
                if (userenderonly) {
                    if (mContainerView instanceof Renderable) {
                        ((Renderable) mContainerView).rerender(result);
                    }
                } else {
                        renderStructure(url, cache, callback, result, args, focusSubPath, bundle);
                }

            } else {
                // An error or a failed status is logged and shows the failed view, with a retry
                // that uses the same arguments.
                LoggerManager.debug("Error %s", error == null ? "" : error.toString());
                showFailedView(url, cache, callback, args);
            }

        }, finalArgs);
    }

    @Override
    public void render(String path, boolean clearContainer, RenderCallback callback) {
        render(path, clearContainer, null, callback);
    }

    @Override
    public void render(String containerStructureName, boolean clearContainer, JsonObject bundle, RenderCallback callback) {
        if (clearContainer) {
            getContainerView().removeAllViews();
        }
        render(containerStructureName, mJsonObject, bundle, callback);
    }

    @Override
    public void setStructureQueryParams(final Object structureQueryParamsObject) {
        if (structureQueryParamsObject instanceof HashMap) {
            setStructureQueryParams((HashMap<String,String>) structureQueryParamsObject);
        } else if (structureQueryParamsObject instanceof String) {
            setStructureQueryParams((String) structureQueryParamsObject);
        }
    }

    /**
     * Does nothing for null JSON. It records the name, id and root name, applies the custom
     * properties to the container, and then inflates one Renderable per child whose template maps
     * to an existing layout. Each child renders with the root name as its path. A failure in one
     * child is logged and the loop goes on with the rest.
     */
    private void render(final String focusSubPath, final JsonObject jsonObject, final JsonObject data, final RenderCallback callback) {

        if (jsonObject == null) {
            return;
        }

        Preconditions.require("No valid context provided", mContext != null);
        final LayoutInflater inflater = LayoutInflater.from(mContext);

        final String structureName = jsonObject.has("name") ? jsonObject.get("name").getAsString() : "";
        setStructureName(structureName);
        final String structureId = jsonObject.has("id") ? jsonObject.get("id").getAsString() : "";
        setStructureId(structureId);

        // Children receive the fragment prefix as their root name when there is one, and otherwise
        // the structure name.
        final String rootStructureName = focusSubPath != null ? focusSubPath : structureName;
        setRootStructureName(rootStructureName);
        setValuesFromJson(jsonObject);

        if (jsonObject.has("substructure")) {
            for (final JsonElement child : jsonObject.get("substructure").getAsJsonArray()) {
                final JsonObject h = (JsonObject) child;

                appendBundleData(h, data);

                // A translationMap on the child converts the data lists of its first nested
                // substructure into "entries" before that child is rendered.
                if (Utils.getObjectForKeyPath(h, "data.customProperties.translationMap") != null) {
                    final JsonObject item = h.get("substructure").getAsJsonArray().get(0).getAsJsonObject();
                    convertItemsToEntries(item.get("data").getAsJsonObject());
                }

                if (h.has("template")) {
                    final String externalName = h.get("template").getAsString();
                    LoggerManager.debug("DynamicRenderer  Substructure %s", externalName);
                    final String internalName = getInternalTemplateName(externalName);
                    if (internalName == null) {
                        continue;
                    }
                    LoggerManager.debug("DynamicRenderer Found substructure %s", internalName);
                    // 0 means no layout resource has that name, so the child is skipped.
                    final int id = Utils.getLayoutIdByName(internalName);
                    if (id == 0) {
                        continue;
                    }
                    LoggerManager.debug("DynamicRenderer Found resource id for %s", internalName);

                    // The lazy-rendering settings come from the parent's customProperties and are
                    // applied to each child and its descendants.
                    JsonObject customProperties = (JsonObject) Utils.getObjectForKeyPath(jsonObject, String.format("%s.%s", "data", "customProperties"));
                    final JsonElement lazyRenderingEnabled = Utils.getObjectForKeyPath(customProperties, String.format("%s", "lazyRenderingEnabled"));
                    JsonElement excludeTemplatesObject =  Utils.getObjectForKeyPath(customProperties, String.format("%s", "excludeLazyRenderingForTemplates"));
                    String[] excludeArray = null;
                    if (excludeTemplatesObject != null) {
                        // The exclusion setting is taken as its JSON text with spaces removed and
                        // split on commas.
                        String excludeStr = excludeTemplatesObject.toString();
                        excludeStr = excludeStr.replaceAll(" ", "");
                        excludeArray = excludeStr.split(",");
                    }
                    if (lazyRenderingEnabled != null) {
                        setupLazyRenderingForChild(h, excludeArray, lazyRenderingEnabled);
                    }
                    try {
                        // The cast happens before addView, so a layout whose root is not a
                        // Renderable throws, is logged, and is never added to the container.
                        final Renderable renderable = (Renderable) inflater.inflate(id, mContainerView, false);
                        mContainerView.addView((View) renderable);
                        renderable.setRootStructureName(rootStructureName);
                        final String subStructureName = h.has("name") ? h.get("name").getAsString() : "";
                        renderable.setStructureName(subStructureName);
                        final String subStructureId = h.has("id") ? h.get("id").getAsString() : "";
                        renderable.setStructureId(subStructureId);
                        renderable.setJson(h);

                        // A container bundle travels down to the child so that its own children
                        // receive it as well.
                        if (data != null) {
                            renderable.render(rootStructureName, false, data, callback);
                        } else {
                            renderable.render(rootStructureName, callback);
                        }
                    } catch (final Exception exc) {
                        LoggerManager.error(exc, exc.getMessage());
                    }
                }
            }
        }

        // The callback gets the root structure after all children have been dispatched.
        if (callback != null) {
            callback.onResult(jsonObject);
        }
    }

    public void setStructureQueryParams(final HashMap<String,String> map) {
		structureQueryParams = map;
	}

    @Override
    public void refreshWithURL(String url, Boolean cache, RenderCallback callback, Object... args) {
        refreshWithURL(url,cache,false,callback,args);
    }

	@Override
	public void refreshWithURL(final String url, final Boolean cache, boolean clearcontainer, RenderCallback callback, Object... args) {
		refreshWithURL(url, cache,  clearcontainer, false, true, callback, args);
	}

	@Override
	public DynamicRenderer getRenderDelegate() {
		return this;
	}

}
