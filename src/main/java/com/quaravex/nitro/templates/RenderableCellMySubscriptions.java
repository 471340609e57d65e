/*
 * Builds a subscriptions cell from a data map and the application's settings. setData reads
 * display flags from the map, then rebuilds a LinearLayout with one inflated row for each owned
 * subscription. If the flavor delegate allows it, one row is also added for each purchasable
 * subscription type the user does not already own. Each row's map gets derived keys (name,
 * formatted price, expiry text, localized status, remaining trial days) before it is passed to the
 * row's DynamicViewContainer. Buy buttons go through Library.handleClick. Restore buttons open a
 * confirmation dialog whose positive button asks the flavor delegate to restore the subscription
 * by id.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaravex.gamesshop.activities.ClientConfigFlags;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.NitroDialog;
import com.quaravex.nitro.NitroDialogBuilder;
import com.quaravex.nitro.R;
import com.quaravex.nitro.Subscription;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.tools.Currency;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.SpannedHyperlink;
import com.quaravex.nitro.tools.Utils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class RenderableCellMySubscriptions extends RenderableCellConstraintLayout {

    /**
     * Key read from mData by setUpPrice. When its value is true and the type map has a
     * durationUnit, prices get a " / duration" suffix. The field is public and not final, so other
     * code can reassign the key.
     */
    public static String CELL_SHOW_SUBSCRIPTION_PRICE_POSTFIX = "showSubscriptionPricePostfix";

    /**
     * Keys and values that the status, expiry, remaining-days and price helpers read from each
     * subscription map or subscription type map.
     */
    public static final String END_DATE = "endDate";
    public static final String TRIAL_END_DATE = "trialEndDate";
    public static final String DURATION_UNIT = "durationUnit";
    public static final String DURATION_VALUE = "durationValue";
    public static final String STATUS = "status";
    /**
     * Compared with the STATE value in setInAppBillingStatus to pick the active or inactive
     * wording.
     */
    public static final String ACTIVE = "ACTIVE";
    /**
     * Compared with the SUB_STATE value to decide whether the in-app billing "tagged for
     * cancellation" wording replaces the plain status.
     */
    public static final String TAGGED_FOR_CANCEL = "TAGGED_FOR_CANCEL";

    /**
     * STATE is read only by setInAppBillingStatus, while SUB_STATE drives the branches in
     * setSubscriptionStatus.
     */
    public static final String STATE = "state";
    public static final String SUB_STATE = "subState";

    /**
     * The map last passed to setData. addData reads the empty-view flags from it, and setUpPrice
     * reads the price-postfix flag from it.
     */
    public HashMap<String, Object> mData = null;
    public Context mContext = null;

    /**
     * When true, addPackages shows no purchasable packages at all while the activeSubscriptions
     * setting holds any entry. This includes the empty view.
     */
    private boolean restrictIfSubscribed = false;
    /**
     * Both empty-view flags are assigned only inside addData, and only when the matching list is
     * empty. Otherwise they keep the value left by an earlier setData call on this cell.
     */
    private boolean showOwnedSubscriptionsEmptyView = false;
    private boolean showPurchasableSubscriptionsEmptyView = false;
    /**
     * When true, only the last owned row shows its horizontal rule. When false, each rule keeps
     * the visibility it was inflated with.
     */
    private boolean needToShowSeparatorOnLastView = true;
    private boolean showSubscriptionDeactivationButton = true;
    /**
     * When false, addData uses an empty owned map instead of the settings value, so no owned rows
     * and no owned empty view appear.
     */
    private boolean showOwnedSubscriptions = true;
    private boolean showAvailableSubscriptions = true;
    /**
     * Gates prices on purchasable packages. Owned rows also show prices when
     * showPriceForSubscribedUser is true.
     */
    private boolean showSubscriptionPrice = true;
    private boolean showPriceForSubscribedUser = false;
    private boolean shouldShowRemainingCreditsForContingentSubscription = false;
    /**
     * Date pattern for endDateFormatted. When the map has no expiredDateFormat, it defaults to the
     * simple_date_output_format string resource.
     */
    private String expiredDateFormat;
    /**
     * When true, the deactivation block is hidden for a subscription that is tagged for
     * cancellation and has an end date.
     */
    private boolean shouldHideDeactivationBlockOnCancelledSubscription;
    /**
     * Hides buy buttons only while the subscribed setting is also true.
     */
    private boolean hideSubscribeButton;

    /**
     * Each constructor stores the context before calling _init. addData later inflates rows with
     * mContext.
     */
    public RenderableCellMySubscriptions(Context context) {
        super(context);
        mContext = context;
        _init();
    }

    public RenderableCellMySubscriptions(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        _init();
    }

    public RenderableCellMySubscriptions(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        _init();
    }

    /**
     * Does nothing. All configuration happens in setData.
     */
    private void _init() {
        ;
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        mData = data;
        restrictIfSubscribed =
            Utils.getBooleanValue(Utils.getObjectForKeyPath(data, "restrictIfSubscribed"), false);
        needToShowSeparatorOnLastView = Utils.getBooleanValue(
            Utils.getObjectForKeyPath(data, "needToShowSeparatorOnLastView"), true);
        showSubscriptionDeactivationButton = Utils.getBooleanValue(
            Utils.getObjectForKeyPath(data, "showSubscriptionDeactivationButton"), true);
        showOwnedSubscriptions = Utils.getBooleanValue(
            Utils.getObjectForKeyPath(data, "showOwnedSubscriptions"), true);
        showAvailableSubscriptions = Utils.getBooleanValue(
            Utils.getObjectForKeyPath(data, "showAvailableSubscriptions"), true);
        showSubscriptionPrice = Utils.getBooleanValue(
            Utils.getObjectForKeyPath(data, "showSubscriptionsPrice"), true);
        showPriceForSubscribedUser = Utils.getBooleanValue(
            Utils.getObjectForKeyPath(data, "showSubscriptionPriceForSubscribedUser"), false);
        shouldShowRemainingCreditsForContingentSubscription = Utils.getBooleanValue(
            Utils.getObjectForKeyPath(data, "shouldShowRemainingCreditsForContingentSubscription"),
            false);
        expiredDateFormat = (String) Utils.getValue(
            data, "expiredDateFormat", getResources().getString(R.string.simple_date_output_format));
        shouldHideDeactivationBlockOnCancelledSubscription = Utils.getBooleanValue(
            Utils.getObjectForKeyPath(data, "shouldHideDeactivationBlockOnCancelledSubscription"),
            false);
        hideSubscribeButton =
            Utils.getBooleanValue(Utils.getObjectForKeyPath(data, "hideSubscribeButton"), false);
        addData();

        super.setData(data);
    }

    private void addData() {
        // Clearing and hiding the container makes repeated setData calls start from an empty list.
        // addSubscriptions and addPackages set it VISIBLE again only when they add rows.
        LinearLayout container = (LinearLayout) this.findViewById(R.id.subscriptions_layout);
        container.removeAllViews();
        container.setVisibility(GONE);
        HashMap<String, HashMap<String, Object>> ownedSubscriptions;
        // With owned subscriptions switched off, the empty map makes addSubscriptions return at
        // once and skips the owned empty-view check.
        if (showOwnedSubscriptions) {
            ownedSubscriptions = NitroApplication.getInstance()
                    .getSettingsManager()
                    .subscriptions.value();
        } else {
            ownedSubscriptions = new HashMap<>();
        }
        HashMap<String, HashMap<String, Object>> availableSubscriptionTypes = NitroApplication.getInstance()
                .getFlavorDelegate()
                .getPurchasableSubscriptionTypes();
        HashMap<String, HashMap<String, Object>> packages = null;
        // packages stays null when available subscriptions are switched off or the delegate
        // returns null, and addPackages treats null as empty. The copy is shallow: removing keys
        // leaves the delegate's map intact, but the per-type maps inside are the same objects that
        // addPackages later writes keys into.
        if ((availableSubscriptionTypes != null) && showAvailableSubscriptions) {
            packages = new HashMap<>(availableSubscriptionTypes);
        }

        // If the settings value is null, the owned pass and both empty-view checks are skipped,
        // but packages can still be added below.
        if (ownedSubscriptions != null) {
            for (Map.Entry<String, HashMap<String, Object>> entry :
                    ownedSubscriptions.entrySet()) {
                HashMap<String, Object> subscription = entry.getValue();
                // Matching uses the string form of typeId. For example, an owned subscription with
                // typeId 42 removes the key "42" from packages.
                if (packages != null) {
                    // Remove all owned subscriptions from available packages
                    packages.remove("" + subscription.get("typeId"));
                }
            }

            // The owned empty view is switched on only when the map itself holds the flag. The
            // check needs the owned list both enabled and empty.
            if (showOwnedSubscriptions && ownedSubscriptions.isEmpty()) {
                showOwnedSubscriptionsEmptyView =
                        Utils.getBooleanValue(
                                Utils.getObjectForKeyPath(mData, "showOwnedSubscriptionsEmptyView"),
                                false);
            }
            // The check uses the unfiltered type list. A list emptied only by removing owned types
            // therefore does not switch on the empty view.
            if (showAvailableSubscriptions &&
                    (availableSubscriptionTypes == null || availableSubscriptionTypes.isEmpty())) {
                showPurchasableSubscriptionsEmptyView =
                        Utils.getBooleanValue(
                                Utils.getObjectForKeyPath(mData, "showPurchasableSubscriptionsEmptyView"),
                                false);
            }
            // Owned rows are added before packages, so they appear above the purchasable rows in
            // the container.
            addSubscriptions(container, ownedSubscriptions, availableSubscriptionTypes);
        }
        // Packages are added only when the flavor delegate's showSubscriptionPackages returns
        // true, whatever the other flags say.
        if (NitroApplication.getInstance()
                .getFlavorDelegate()
                .showSubscriptionPackages()) {
            addPackages(container, packages);
        }
    }

    private void addPackages(
            LinearLayout container, HashMap<String, HashMap<String, Object>> packages) {

        // This return comes before the empty-view check, so while restricted, neither packages nor
        // the purchasable empty view appear.
        if (restrictIfSubscribed) {
            HashMap<String, HashMap<String, Object>> activeSubscriptions =
                    NitroApplication.getInstance()
                            .getSettingsManager()
                            .activeSubscriptions.value();
            if (null != activeSubscriptions && activeSubscriptions.size() > 0) {
                return;
            }
        }

        // The empty view is added inside the container, but this path does not set the container
        // VISIBLE.
        if (packages == null || packages.size() == 0) {
            if (showPurchasableSubscriptionsEmptyView) {
                showPurchasableSubscriptionsEmptyView(container);
            }
            return;
        }
        container.setVisibility(VISIBLE);
        // HashMap iteration order is unspecified, so the order of package rows is not fixed by the
        // type ids.
        for (HashMap<String, Object> packageData : packages.values()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.package_list_item, container, false);
            DynamicViewContainer dvcView = (DynamicViewContainer) view.findViewById(R.id.content_view);
            NitroApplication.getInstance()
                    .getFlavorDelegate()
                    .setPackageImage(packageData, view);
            Button button = (Button) view.findViewById(R.id.packageListItem_buy);

            // The delegate configures the buy button before the package map is changed. When the
            // addLabelToSubscriptionDescription resource is true, nameFormatted is built by
            // inserting the type's name into the localized description-title format.
            NitroApplication.getInstance().getFlavorDelegate().setupSubscriptionBuyButton(button, packageData);            if (getResources().getBoolean(R.bool.addLabelToSubscriptionDescription)) {
                packageData.put(
                        "nameFormatted",
                        String.format(LocalizationManager.getInstance()
                                        .getTranslatedStringById(
                                                R.string
                                                        .subscriptions_activity_package_description_title_format),
                                packageData.get("name")));
            }

            // The type's id is also put under subscriptionTypeId in the map that reaches both the
            // row and the buy click handler.
            packageData.put("subscriptionTypeId", packageData.get("id"));
            // Runs before setUpPrice, which reads durationUnit from this same map to decide on the
            // price postfix.
            Utils.attributesArrayToHashMap(packageData);

            // For packages, the type map is both the target and the source of the duration. The
            // formatted string is written under "price", replacing any earlier value there.
            if (null != packageData.get("subscriptionTypePrice")) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> price =
                        (HashMap<String, Object>) packageData.get("subscriptionTypePrice");
                if (showSubscriptionPrice && !(price == null || price.size() == 0)) {
                    setUpPrice(packageData, packageData, price, "price");
                }
            }
            // The lambda captures this row's own button and package map, so each click reports the
            // package that was tapped.
            button.setOnClickListener(v -> handleBuyButtonClick(button, packageData, v));

            // The subscribe button is hidden only when both the subscribed setting and
            // hideSubscribeButton are true.
            if (NitroApplication.getInstance()
                    .getSettingsManager()
                    .subscribed.value() && hideSubscribeButton) {
                button.setVisibility(View.GONE);
            }
            // Without in-app purchase support, the button is hidden whatever other flags say. The
            // description, MYSUBSCRIPTIONS_TEXT and header_title keys are overwritten with the
            // localized no-subscription texts before the row reads them.
            if (!NitroApplication.getInstance().getApplicationManager().canSupportInAppPurchase()) {
                button.setVisibility(GONE);//inapp purchase not supported by app
                packageData.put("description",
                        ExtensionsKt.localize(R.string.no_subscription_description));
                packageData.put("MYSUBSCRIPTIONS_TEXT",
                        ExtensionsKt.localize(R.string.no_subscription_description));
                packageData.put("header_title",
                        ExtensionsKt.localize(R.string.no_subscription));
            }

            // The row receives the map only after every derived key has been written.
            dvcView.setData(packageData);
            container.addView(view);
        }
    }

    private void addSubscriptions(
            LinearLayout container,
            HashMap<String, HashMap<String, Object>> subs,
            HashMap<String, HashMap<String, Object>> subscriptionTypes) {

        // The owned empty view goes onto the cell itself, not into the container, and the
        // container stays hidden.
        if (subs == null || subs.size() == 0) {
            if (showOwnedSubscriptionsEmptyView) {
                showOwnedSubscriptionsEmptyView();
            }
            return;
        }

        container.setVisibility(VISIBLE);
        // i counts rows in iteration order, so the separator and deactivation block can tell which
        // row is last. For example, with 3 subscriptions the last row has i == 2.
        int i = 0;
        for (Map.Entry<String, HashMap<String, Object>> entry : subs.entrySet()) {
            HashMap<String, Object> subscription = entry.getValue();
            // The type is looked up by the string form of typeId. When no type matches,
            // subscriptionType is null and the subscription keeps its own name.
            HashMap<String, Object> subscriptionType = subscriptionTypes != null
                    ? subscriptionTypes.get("" + subscription.get("typeId")) : null;
            View view = LayoutInflater.from(mContext)
                                .inflate(R.layout.subscription_list_item, container, false);
            DynamicViewContainer dvcView =
                    (DynamicViewContainer) view.findViewById(R.id.content_view);
            if (null != subscriptionType && null != subscriptionType.get("name")) {
                subscription.put("name", subscriptionType.get("name"));
            }
            // Each helper writes display keys into the subscription map or sets view visibility,
            // so all of them must run before dvcView.setData. setSubscriptionStatus requires a
            // Boolean canceled value in every map, and most of its paths also unbox active.
            setSubscriptionPrice(subscription, view);
            setSubscriptionExpiryDate(subscription, view);
            setSubscriptionStatus(subscription, view);
            setSubscriptionRemainingCredit(subscription, subscriptionType, view);
            setSubscriptionRemainingDays(subscription, view);
            setSubscriptionImage(subscription, view);
            setSubscriptionCancelButton(subscription, view);
            setSubscriptionStatusButton(subscription, view);
            setSubscriptionRestoreButton(subscription, view);
            setSubscriptionSeparator(subs.size(), i, view);
            // The deactivation block is set up only for the last row, and only when
            // ClientConfigFlags does not report showSubscriptionDeactivationButton as enabled.
            // Otherwise the block keeps its inflated visibility.
            if (!ClientConfigFlags.isClientConfigEnabled("showSubscriptionDeactivationButton", "true")) {
                if (i == subs.size() - 1) {
                    setSubscriptionDeactivationBlock(subs.size(), i, view, subscription);
                }
            }


            dvcView.setData(subscription);
            container.addView(view);
            i++;
        }
    }

    /**
     * With the flag on and count 3, rows 0 and 1 hide their rule and row 2 shows it. With the flag
     * off, nothing is changed.
     */
    private void setSubscriptionSeparator(int count, int i, View view) {
        View horizontalRule = view.findViewById(R.id.horizontalRule);
        boolean isLast = (i == count - 1);
        if (needToShowSeparatorOnLastView) {
            if (isLast) {
                horizontalRule.setVisibility(VISIBLE);
            } else {
                horizontalRule.setVisibility(GONE);
            }
        }
    }

    /**
     * The restore button is visible only if the showRestoreSubscriptionButton feature is on
     * (default false), the subscription is tagged for cancellation and active, and the in-app
     * billing flow is off. The click listener is attached even while the button is hidden.
     */
    private void setSubscriptionRestoreButton(HashMap<String, Object> subscription, View view) {
        Button restoreButton = view.findViewById(R.id.subscription_restoreButton);
        restoreButton.setText(LocalizationManager.getInstance()
                .getTranslatedStringById(R.string.subscriptionsActivity_subscription_restore));

        boolean shouldShowRestoreButton = NitroApplication.getInstance().getSettingsManager()
                      .isFeatureEnabled("showRestoreSubscriptionButton", false)
                      && Utils.isTrue(subscription.get("taggedForCancellation"))
                      && Utils.isTrue(subscription.get("active"))
                      && !NitroApplication.getInstance().getApplicationManager()
                                  .inAppBillingFlowEnabled();

        restoreButton.setVisibility(shouldShowRestoreButton ? View.VISIBLE : View.GONE);
        restoreButton.setOnClickListener(v -> handleRestoreButtonClick(view, subscription, v));
    }

    /**
     * When deactivation is allowed, the label reads "manage subscription" under the in-app billing
     * flow and "cancel" otherwise. The user manager then configures the button for this
     * subscription.
     */
    private void setSubscriptionCancelButton(HashMap<String, Object> subscription, View view) {
        Button cancelSubscription = view.findViewById(R.id.subscription_cancelButton);
        if (!showSubscriptionDeactivationButton) {
            cancelSubscription.setVisibility(GONE);
        } else {
            if (NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()) {
                cancelSubscription.setText(LocalizationManager.getInstance()
                        .getTranslatedStringById(
                                R.string.subscriptionsActivity_subscription_manage_subscription));
            } else {
                cancelSubscription.setText(LocalizationManager.getInstance()
                        .getTranslatedStringById(R.string.subscriptionsActivity_subscription_cancel));
            }
            NitroApplication.getInstance()
                    .getUserManager()
                    .setSubscriptionCancelButton(cancelSubscription, subscription);
        }
    }

    /**
     * A subscription counts as cancelled only when it is tagged for cancellation and has an end
     * date. Otherwise the deactivation message is shown, even if the subscription is tagged.
     */
    private void setSubscriptionDeactivationBlock(int count, int i, View view, HashMap<String, Object> subscription) {
        LinearLayout deactivationBlock = (LinearLayout) view.findViewById(R.id.deactivationBlock);
        boolean isLast = (i == count - 1);
        if (!isLast) {
            deactivationBlock.setVisibility(GONE);
        } else {
            boolean isCancelled = Utils.isTrue(subscription.get("taggedForCancellation"))
                    && subscription.get(END_DATE) != null;
            if (shouldHideDeactivationBlockOnCancelledSubscription && isCancelled) {
                deactivationBlock.setVisibility(GONE);
            } else {
                DynamicTextView tv = (DynamicTextView) deactivationBlock.findViewById(R.id.deactivationMessage);
                String text = LocalizationManager.getInstance()
                        .getTranslatedStringById(
                                R.string.subscriptionsActivity_subscription_deactivation_message);
                // The translated message is parsed as HTML, so links in the string become spans in
                // the text view.
                tv.setContent(SpannedHyperlink.fromHtml(text));
                deactivationBlock.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Does nothing without a trialEndDate key, or once the current time has passed the trial end.
     * That value must be a String in the format formatUtcDate parses.
     */
    private void setSubscriptionRemainingDays(HashMap<String, Object> subscription, View view) {
        if (!subscription.containsKey(TRIAL_END_DATE)) {
            return;
        }
        long now = Utils.getCurrentTimeInMillis();
        String trialEndDateStr = (String) subscription.get(TRIAL_END_DATE);
        long trialEndDate = Utils.formatUtcDate(trialEndDateStr).getTime();

        if (now < trialEndDate) {
            TextView remainingDays = (TextView) view.findViewById(R.id.remainingDays);
            remainingDays.setVisibility(VISIBLE);
            // daysInTrial picks the plural form and is also the first format argument, with the
            // localized end date as the second. The resulting text is then used as a name lookup
            // key and formatted again with daysInTrial, and the result is stored under
            // remainingDays.
            int daysInTrial = Utils.daysBetweenDates(new Date(), Utils.formatDate(trialEndDateStr));
            String formattedDate = Utils.parseLocalizedDate(Utils.formatDate(trialEndDateStr));
            String remainingDaysText =
                    getResources()
                            .getQuantityString(
                                    R.plurals.subscriptionsActivity_subscription_remainingDays_format,
                                    daysInTrial,
                                    daysInTrial,
                                    formattedDate);
            subscription.put(
                    "remainingDays",
                    String.format(NitroApplication.getInstance()
                                    .getLocalizationManager()
                                    .getTranslatedStringByName(remainingDaysText),
                            daysInTrial));
        }
    }

    /**
     * When contingent credits are enabled and the subscription is contingent, the container shows
     * the translated remaining-credit text filled with the contingents amount.
     */
    private void setSubscriptionRemainingCredit(
            HashMap<String, Object> subscription,
            HashMap<String, Object> subscriptionType,
            View view) {
        ViewGroup remainingCreditsViewGroup =
                (ViewGroup) view.findViewById(R.id.remainingCreditsContainer);
        if (shouldShowRemainingCreditsForContingentSubscription
                && Subscription.isContingentSubscription(subscription)) {
            remainingCreditsViewGroup.setVisibility(VISIBLE);
            DynamicTextView remainingCredits =
                    (DynamicTextView) view.findViewById(R.id.remainingCredits);
            String formattedCredits =
                    NitroApplication.getInstance()
                            .getLocalizationManager()
                            .getTranslatedStringById(
                                    R.string.subscriptionsActivity_subscription_remaining_credit,
                                    Subscription.getContingentsAmount(subscription));
            remainingCredits.setContent(formattedCredits);
        } else {
            // When the type has no typeCategory, the credits container keeps its inflated
            // visibility.
            if (subscriptionType != null && subscriptionType.get("typeCategory") != null) {
                String subscriptionTypeType = String.valueOf(subscriptionType.get("typeCategory"));
                remainingCreditsViewGroup.setVisibility(VISIBLE);
                // Only contingent subscriptions keep the credits container visible
                switch (subscriptionTypeType) {
                    case "CONTINGENT":
                        break;
                    case "STANDARD":
                    default:
                        remainingCreditsViewGroup.setVisibility(GONE);
                }
            }
        }
    }

    private void setSubscriptionStatusButton(HashMap<String, Object> subscription, View view) {
        NitroApplication.getInstance()
                .getFlavorDelegate()
                .setSubscriptionStatusButton(subscription, view);
    }

    /**
     * Branches are checked in order: canceled, then not canceled with an end date already passed,
     * then active, then everything else. For example, canceled false with a past endDate and the
     * billing flow off gives "expired". Canceled true with a future endDate, active true and a
     * trialEndDate gives "trial" and hides the status label.
     */
    private void setSubscriptionStatus(HashMap subscription, View view) {
        TextView statusLabel = (TextView) view.findViewById(R.id.statusLabel);
        statusLabel.setText(
                LocalizationManager.getInstance()
                        .getTranslatedStringById(R.string.subscriptionsActivity_subscription_status));
        long now = Utils.getCurrentTimeInMillis();

        // A canceled subscription must carry an endDate string. The canceled status text is chosen
        // only once the current time has reached that date.
        if ((Boolean) subscription.get("canceled")) {
            long expiryDate = Utils.formatUtcDate((String) subscription.get("endDate")).getTime();

            if (now < expiryDate) {
                if ((Boolean) subscription.get("active")) {
                    if (subscription.get("trialEndDate") != null) {
                        statusLabel.setVisibility(GONE);
                        subscription.put(STATUS,
                                LocalizationManager.getInstance().getTranslatedStringById(
                                        R.string.subscriptionsActivity_subscription_status_trial));
                    } else {
                        subscription.put(STATUS,
                                LocalizationManager.getInstance().getTranslatedStringById(
                                        R.string.subscriptionsActivity_subscription_status_active));
                    }
                } else {
                    subscription.put(STATUS,
                            LocalizationManager.getInstance().getTranslatedStringById(
                                    R.string.subscriptionsActivity_subscription_status_inactive));
                }
            } else {
                subscription.put(STATUS,
                        LocalizationManager.getInstance().getTranslatedStringById(
                                R.string.subscriptionsActivity_subscription_status_cancelled));
            }

        } else if (subscription.get("endDate") != null && now >= Utils.formatUtcDate(subscription.get("endDate").toString()).getTime()) {
            // Reached for a subscription that is not canceled but whose end date has passed. Under
            // in-app billing, only a TAGGED_FOR_CANCEL subState gets the detailed wording, and
            // every other subState reads as inactive.
            if (NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()) {
                if (subscription.get(SUB_STATE) != null && Objects.equals(subscription.get(SUB_STATE), TAGGED_FOR_CANCEL)) {
                    setInAppBillingStatus(subscription);
                } else {
                    subscription.put(STATUS, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive));
                }
            } else {
                subscription.put(STATUS,
                        LocalizationManager.getInstance().getTranslatedStringById(
                                R.string.subscriptionsActivity_subscription_status_expired));
            }
        } else if ((Boolean) subscription.get("active")) {
            // Active with a trial: outside in-app billing, the status label is hidden and the
            // status reads trial. Under in-app billing, the status reads active unless the
            // subscription is tagged for cancel.
            if (subscription.get("trialEndDate") != null) {
                if (NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()) {
                    if (subscription.get(SUB_STATE) != null && Objects.equals(subscription.get(SUB_STATE), TAGGED_FOR_CANCEL)) {
                        setInAppBillingStatus(subscription);
                    } else {
                        subscription.put(STATUS, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active));
                    }
                } else {
                    statusLabel.setVisibility(GONE);
                    subscription.put(STATUS, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_trial));
                }
            } else if (subscription.get(SUB_STATE) != null && Objects.equals(subscription.get(SUB_STATE), TAGGED_FOR_CANCEL)) {
                // Active and tagged for cancel: in-app billing gives the detailed end-date
                // wording, and otherwise the status reads cancelled.
                if (NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()) {
                    setInAppBillingStatus(subscription);
                } else {
                    subscription.put(STATUS, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_cancelled));
                }
            } else {
                subscription.put(STATUS, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active));
            }
        } else {
            // Inactive subscriptions read pending only when subState is "PENDING". Under in-app
            // billing, a TAGGED_FOR_CANCEL subState then replaces that text.
            if (subscription.get(SUB_STATE) != null && "PENDING".equals(subscription.get(SUB_STATE))) {
                subscription.put(STATUS, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_pending));
            } else {
                subscription.put(STATUS, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive));
            }
            if (NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()) {
                if (subscription.get(SUB_STATE) != null && Objects.equals(subscription.get(SUB_STATE), TAGGED_FOR_CANCEL)) {
                    setInAppBillingStatus(subscription);
                }
            }
        }
    }

    /**
     * With an end date, the localized date is inserted into the matching "will be canceled on"
     * format. Without one, the plain tagged-for-cancellation text is used. The active or inactive
     * variant depends on whether state equals ACTIVE.
     */
    private void setInAppBillingStatus(HashMap subscription) {
        if (subscription.get(END_DATE) != null) {
            java.util.Date endDateStr = Utils.formatDate((String) subscription.get(END_DATE));
            String endDate = Utils.parseLocalizedDate(endDateStr);

            if (Objects.equals(subscription.get(STATE), ACTIVE)) {
                subscription.put(STATUS, String.format(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active_will_be_canceled_on_end_date), endDate));
            } else {
                subscription.put(STATUS, String.format(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive_will_be_canceled_on_end_date), endDate));
            }
        } else {
            if (Objects.equals(subscription.get(STATE), ACTIVE)) {
                subscription.put(STATUS, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_active_tagged_for_cancellation));
            } else {
                subscription.put(STATUS, LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionsActivity_subscription_status_inactive_tagged_for_cancellation));
            }
        }
    }

    /**
     * Used only outside the in-app billing flow, and only for subscriptions tagged for
     * cancellation with an end date. The end date is formatted with expiredDateFormat and then
     * inserted into subscription_expiry_format as endDateFormatted.
     */
    private void setSubscriptionExpiryDate(HashMap subscription, View view) {
        if (!NitroApplication.getInstance().getApplicationManager().inAppBillingFlowEnabled()) {
            TextView expiryDateTV = (TextView) view.findViewById(R.id.expiryDate);
            if (Utils.isTrue(subscription.get("taggedForCancellation"))
            && subscription.get(END_DATE) != null) {
                expiryDateTV.setVisibility(VISIBLE);
                java.util.Date expiryDateStr = Utils.formatDate((String) subscription.get(END_DATE));
                String expiryDate = Utils.parseDate(expiryDateStr, this.expiredDateFormat);
                expiryDate = String.format(LocalizationManager.getInstance()
                                .getTranslatedStringById(R.string.subscription_expiry_format),
                        expiryDate);
                subscription.put("endDateFormatted", expiryDate);
            }
        }
    }

    /**
     * The price text view is hidden when neither price flag is on, when a trial end date exists,
     * or when there is no price. For example, a subscription with a price and no trial, and
     * showSubscriptionPrice on, gets priceFormatted.
     */
    private void setSubscriptionPrice(HashMap<String, Object> subscription, View view) {
        TextView priceTextView = (TextView) view.findViewById(R.id.price);
        boolean needToShowPrice = showSubscriptionPrice || showPriceForSubscribedUser;
        boolean noTrialExists = subscription.get(TRIAL_END_DATE) == null;
        boolean priceExists = subscription.get("price") != null;

        if (!needToShowPrice || !(noTrialExists && priceExists)) {
            priceTextView.setVisibility(GONE);
        } else {
            HashMap<String, Object> price = (HashMap<String, Object>) subscription.get("price");
            HashMap<String, Object> subscriptionType = (HashMap<String, Object>) subscription.get("subscriptionType");

            // Without a subscriptionType map, the method returns without formatting and leaves the
            // price view as inflated.
            if (subscriptionType == null) {
                return;
            }
            Utils.attributesArrayToHashMap(subscriptionType);

            if (!(price == null || price.size() == 0)) {
                setUpPrice(subscription, subscriptionType, price, "priceFormatted");
            }
        }
    }

    /**
     * The amount must be a String that BigDecimal can parse, and the currency goes through
     * valueOfSafe. Without the postfix, the result is the price text plus a trailing space. With
     * the postfix and a non-empty duration, it becomes the price text, " / " and the duration.
     */
    private void setUpPrice(
            HashMap<String, Object> subscription,
            HashMap<String, Object> subscriptionType,
            HashMap<String, Object> price,
            String priceStr) {

        // The postfix needs both the cell flag in mData and a durationUnit key on the type map. An
        // empty translated duration also falls back to the plain price.
        boolean showPostfix = Utils.getBooleanValue(mData, CELL_SHOW_SUBSCRIPTION_PRICE_POSTFIX, false)
                && subscriptionType.containsKey(DURATION_UNIT);
        String amount = (String) price.get("amount");
        Currency currency = Currency.valueOfSafe((String) price.get("currency"));
        String priceWithCurrency = Utils.composePriceText(new BigDecimal(amount), currency);

        String durationTranslation = Subscription.getTranslatedSubscriptionDuration(subscriptionType);

        if (!showPostfix || TextUtils.isEmpty(durationTranslation)) {
            subscription.put(priceStr, String.format("%s ", priceWithCurrency));
        } else {
            subscription.put(priceStr, String.format("%s / " + durationTranslation,
                    priceWithCurrency));
        }
    }

    private void setSubscriptionImage(HashMap<String, Object> subscription, View view) {
        NitroApplication.getInstance().getFlavorDelegate().setSubscriptionImage(subscription, view);
    }

    /**
     * Inflated against the cell for layout parameters but attached with addView on the cell,
     * outside the container that addData clears.
     */
    private void showOwnedSubscriptionsEmptyView() {
        View view =
                LayoutInflater.from(mContext)
                        .inflate(R.layout.empty_my_subscription, this, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        TextView tvDescription = (TextView) view.findViewById(R.id.subtitle);

        tvTitle.setText(
                LocalizationManager.getInstance()
                        .getTranslatedStringById(R.string.my_subscription_empty_title));
        tvDescription.setText(
                LocalizationManager.getInstance()
                        .getTranslatedStringById(R.string.my_subscription_empty_subtitle));
        addView(view);
    }

    /**
     * The purchasable empty view lives inside the container, so the next addData call removes it
     * along with the rows.
     */
    private void showPurchasableSubscriptionsEmptyView(LinearLayout container) {
        View view =
                LayoutInflater.from(mContext)
                        .inflate(R.layout.empty_purchasable_subscription, container, false);
        TextView tvDescription = (TextView) view.findViewById(R.id.description);

        tvDescription.setText(
                LocalizationManager.getInstance()
                        .getTranslatedStringById(R.string.purchasable_subscription_empty_description));

        container.addView(view);
    }

    /**
     * Buy clicks go to Library.handleClick under the my_subscriptions_buy_subscription action,
     * with the button and the package map.
     */
    private void handleBuyButtonClick(
            Button button, HashMap subscription, View sourceView) {
        Library.handleClick(getContext(), "my_subscriptions_buy_subscription", button, subscription);
    }

    /**
     * The dialog is built with the row view's context rather than the cell's stored one.
     */
    private void handleRestoreButtonClick(
            View sourceView, HashMap subscription, View clickedView) {
        Context context = sourceView.getContext();

        showRestoreConfirmationDialog(context, subscription);
    }

    /**
     * Requires a price map with a String amount and a currency, plus a subscriptionType map. The
     * confirmation message is formatted with the settings locale, taking the price text first and
     * the translated duration second.
     */
    private void showRestoreConfirmationDialog(Context context, HashMap subscription) {
        HashMap<String, Object> price = (HashMap<String, Object>) subscription.get("price");
        String amount = (String) price.get("amount");
        Currency currency = Currency.valueOfSafe((String) price.get("currency"));
        String priceWithCurrency = Utils.composePriceText(new BigDecimal(amount), currency);
        HashMap subscriptionType = (HashMap) subscription.get("subscriptionType");
        String duration = Subscription.getTranslatedSubscriptionDuration(subscriptionType);

        String message = String.format(
                NitroApplication.getInstance().getSettingsManager().getLocale(),
                LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionRestoration_confirmation_message),
                priceWithCurrency,
                duration
        );

        // The cancel button is registered as negative and the confirm button as positive. The
        // delegate passes every press, with this subscription, to handleRestoreDialogClick.
        NitroDialogBuilder dialog =
                new NitroDialogBuilder(context)
                        .setTitle(LocalizationManager.getInstance().getTranslatedStringById(R.string.subscriptionRestoration_confirmation_title))
                        .setTitleSize(String.valueOf(NitroApplication.getInstance().getResources().getInteger(R.integer.dialog_title_text_size)))
                        .setMessage(message)
                        .setButton(LocalizationManager.getInstance().getTranslatedStringById(R.string.dialog_cancel), DialogInterface.BUTTON_NEGATIVE)
                        .setButton(LocalizationManager.getInstance()
                                .getTranslatedStringById(R.string.subscriptionRestoration_confirmation_positive),
                                DialogInterface.BUTTON_POSITIVE)
                        .setDelegate(
                                (d, which, data, finished) -> handleRestoreDialogClick(context, subscription, d, which, data, finished))
                        .setButtonOrientation(NitroDialog.ButtonOrientation.HORIZONTAL);
        dialog.show();
    }

    /**
     * Positive asks the flavor delegate to restore by the subscription's id string and then
     * dismisses the dialog, while negative only dismisses it. For any button, a non-null callback
     * is then told the press has finished, and the press is logged.
     */
    private static void handleRestoreDialogClick(
            Context context,
            HashMap subscription,
            NitroDialog dialog,
            int button,
            Object sourceView,
            Library.ClickCallback pressCallback) {
        switch (button) {
            case DialogInterface.BUTTON_POSITIVE:
                NitroApplication.getInstance().getFlavorDelegate().restoreSubscription(context, subscription.get("id").toString());
                dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }

        if (pressCallback != null) {
            pressCallback.isFinished();
        }
        LoggerManager.debug("Clicked button: " + button + " URL: " + sourceView);
    }

    /**
     * Public static entry point that forwards a dialog press to the private handler unchanged.
     */
    public static void onRestoreDialogButtonClicked(
            Context context,
            HashMap map,
            NitroDialog dialog,
            int button,
            Object source,
            Library.ClickCallback callback) {
        handleRestoreDialogClick(context, map, dialog, button, source, callback);
    }

    /**
     * Lets code outside the cell trigger the buy handling of a given cell instance.
     */
    public static void onBuyButtonClicked(
            RenderableCellMySubscriptions cellLayout,
            Button button,
            HashMap subData,
            View sourceView) {
        cellLayout.handleBuyButtonClick(button, subData, sourceView);
    }

    /**
     * Lets code outside the cell open the restore confirmation for a given cell and subscription.
     */
    public static void onRestoreButtonClicked(
            RenderableCellMySubscriptions cellLayout,
            View view,
            HashMap subData,
            View sourceView) {
        cellLayout.handleRestoreButtonClick(view, subData, sourceView);
    }
}
