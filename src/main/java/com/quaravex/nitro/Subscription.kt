/*
 * Reads subscription records stored as string-keyed hash maps, mostly the settings manager's
 * active subscriptions, and derives type ids, a localized duration label, category checks and
 * contingent credit totals. The constants name the map keys these lookups use. Credit totals work
 * in layers: the public lookups fetch active subscriptions and keep only contingent ones.
 * Per-subscription overloads then pick contingent entries by content type, and
 * calculateContingentsAmount adds up their amounts. Each sum swaps an empty list for [0] before
 * reduce, because reduce throws on an empty collection.
 */
package com.quaravex.nitro

import com.quaravex.gamesshop.templates.SettingsAccessor
import com.quaravex.nitro.managers.LocalizationManager
import com.quaravex.nitro.managers.SettingsManager
import com.quaravex.nitro.tools.Utils
import com.quaravex.nitro.tools.getString
import java.util.Locale

object Subscription {

    // Subscription attributes fields
    const val ID = "id"
    const val ACTIVE = "active"
    const val CANCELED = "canceled"
    const val STATE = "state"
    const val SUBSCRIPTION_TYPE = "subscriptionType"
    const val SUBSCRIPTION_TYPE_ID = "subscriptionTypeId"
    const val SUBSCRIPTION_TYPE_PRICE = "subscriptionTypePrice"
    const val SUBSCRIPTION_NUMBER_OF_LICENSES = "numberOfLicenses"
    const val CONTINGENTS = "contingents"
    const val CONTENT_TYPES = "contentTypes"
    const val AMOUNT = "amount"

    // Subscription type field
    const val NAME = "name"
    const val KEY = "key"
    const val PRODUCT_CODE = "productCode"
    const val VALUE = "value"
    const val TYPE_CATEGORY = "typeCategory"
    const val TYPE_ID = "typeId"
    const val MAX_TRIAL_DURATION = "maxTrialDuration"
    const val DESCRIPTION = "description"
    const val CURRENCY = "currency"
    const val CONTENT_TYPES_CAPS = "CONTENT_TYPES"

    const val ATTRIBUTES = "attributes"

    const val BUSINESS_MODELS = "businessModels"
    const val SUBSCRIBABLE = "subscribable"
    const val MARKETSHARE = "marketshare"

    const val GOOGLE_SUBSCRIPTION_CURRENCY = "price_currency_code"

    // SUBSCRIPTION STATUS
    const val STATE_UNDEFINED = "UNDEFINED"
    const val STATE_CANCELED = "CANCELED"
    const val STATE_INACTIVE = "INACTIVE"
    const val STATE_ACTIVE = "ACTIVE"
    const val STATE_PAUSED = "PAUSED"


    // ACTIVITY RESULT CODES
    const val MANAGE_SUBSCRIPTION_REQUEST_CODE = 4

    /**
     * Empty when the active-subscriptions value is null, because getSubscriptionsTypeIds maps a
     * null collection to emptyList().
     */
    @JvmStatic
    val activeSubscriptionTypesIds: Collection<String>
        get() = getSubscriptionsTypeIds(SettingsManager.getInstance().activeSubscriptions.value()?.values)

    @JvmStatic
    fun getSubscriptionsTypeIds(subscriptions: Collection<HashMap<String, Any>>?): Collection<String> = subscriptions?.map { subscription ->
        if (subscription.containsKey(TYPE_ID)) {
            Utils.getObjectForKeyPath(subscription, TYPE_ID) as String
        } else Utils.getObjectForKeyPath(subscription, SUBSCRIPTION_TYPE_ID) as String
    }?.toList() ?: emptyList()

    @JvmStatic
    fun getTranslatedSubscriptionDuration(subscriptionType: HashMap<String, Any>): String? {

        // Top-level durationValue and durationUnit keys win; only when a key is absent is the
        // attributes list searched by that name.
        val durationValue = (subscriptionType["durationValue"]?.toString()
            ?: Utils.getAttributeValueByName(subscriptionType[ATTRIBUTES] as MutableList<HashMap<String, Any>>?, "durationValue"))
        val durationUnit = (subscriptionType["durationUnit"]?.toString()
            ?: Utils.getAttributeValueByName(subscriptionType[ATTRIBUTES] as MutableList<HashMap<String, Any>>?, "durationUnit"))

        // Both parts must be non-blank, otherwise null. For example, value 1 and unit MONTH become
        // format arguments "1" and "month" before translation.
        return if (!durationValue.isNullOrBlank() && !durationUnit.isNullOrBlank()) {
            LocalizationManager.getInstance().getTranslatedStringByName(getString(R.string.subscriptions_activity_duration_unit, durationValue, durationUnit.lowercase(Locale.getDefault())))
        } else null
    }

    /**
     * Reports whether or not this subscription is a AYCE one
     */
    @JvmStatic
    fun isAYCESubscription(subscription: HashMap<String, Any>): Boolean {
        // A missing or non-map subscriptionType yields false rather than a cast failure.
        val subscriptionType = subscription[SUBSCRIPTION_TYPE] as? HashMap<String, Any> ?: return false
        return isAYCESubscriptionType(subscriptionType)
    }

    /**
     * Reports whether or not this subscription type correspondent to a AYCE one
     */
    @JvmStatic
    fun isAYCESubscriptionType(subscriptionType: HashMap<String, Any>): Boolean =
        "STANDARD".equals(subscriptionType[TYPE_CATEGORY].toString(), ignoreCase = true) ||
                // -1 marks unlimited contingents
                isContingentSubscription(subscriptionType) && getContingentsAmount(subscriptionType) == -1

    /**
     * True only when the nested subscriptionType map exists and its category is CONTINGENT.
     */
    @JvmStatic
    fun isContingentSubscription(subscription: HashMap<String, Any>?): Boolean =
        ((subscription?.get(SUBSCRIPTION_TYPE) as? HashMap<String, Any>)?.let { isContingentSubscriptionType(it) } == true)

    /**
     * All three conditions must hold. The state comparison is exact and case-sensitive, unlike the
     * case-insensitive category checks.
     */
    @JvmStatic
    fun isCancelled(subscription: HashMap<String, Any>): Boolean =
        Utils.isTrue(subscription[CANCELED]) && !Utils.isTrue(subscription[ACTIVE]) && subscription[STATE] == STATE_CANCELED

    @JvmStatic
    fun isContingentSubscription(subscriptionId: String?): Boolean {
        if (subscriptionId == null) return false
        // An id that is not among the active subscriptions, or a null settings value, gives false.
        val subscription = SettingsAccessor.getSettingsManager("NitroApplication.getInstance()").activeSubscriptions.value()?.get(subscriptionId)
            ?: return false
        return isContingentSubscription(subscription)
    }

    /**
     * A missing category stringifies to "null", so it never matches.
     */
    @JvmStatic
    fun isContingentSubscriptionType(subscriptionType: HashMap<String, Any>): Boolean =
        "CONTINGENT".equals(subscriptionType[TYPE_CATEGORY].toString(), ignoreCase = true)

    /**
     * Amounts are read through toString().toIntOrNull(), so missing or non-numeric amounts are
     * dropped. Amounts 5, "3" and "x" sum to 8; if none parse, the result is 0.
     */
    fun calculateContingentsAmount(subscriptions: List<Map<String, Any>>?): Int = when {
        subscriptions.isNullOrEmpty() -> 0
        else -> {
            (subscriptions.mapNotNull { it[AMOUNT].toString().toIntOrNull() }.let { if (it.isEmpty()) listOf(0) else it }).reduce { acc, next -> acc + next }
        }
    }

    @JvmStatic
    fun getActiveContingentWithCredits(contentTypes: List<String>): Map<String, Boolean> {
        // An empty request returns before the settings are read.
        if (contentTypes.isEmpty()) return mapOf()
        val activeSubscripton: Map<String, HashMap<String, Any>> = SettingsAccessor.getSettingsManager("NitroApplication.getInstance()").activeSubscriptions.value() ?: return mapOf()
        // Each requested content type maps to true when the summed amount across contingent active
        // subscriptions is above zero.
        return activeSubscripton.filterValues { value -> isContingentSubscription(value) }.let { subscriptions ->
            contentTypes.associateWith { contentType -> getContingentsAmount(subscriptions, contentType) > 0 }
        }
    }

    @JvmStatic
    fun getActiveCreditsAmount(contentTypes: List<String>): Int {
        if (contentTypes.isEmpty()) return 0
        // A null active-subscriptions value yields 0.
        val activeSubscripton: Map<String, HashMap<String, Any>> = SettingsAccessor.getSettingsManager("NitroApplication.getInstance()").activeSubscriptions.value() ?: return 0
        return activeSubscripton.filterValues { value -> isContingentSubscription(value) }.let { subscriptions ->
            getContingentsAmount(subscriptions, contentTypes)
        }
    }


    /**
     * Sums per-subscription totals. An empty map becomes [0], so the result is 0 instead of an
     * exception from reduce.
     */
    fun getContingentsAmount(subscriptions: Map<String, HashMap<String, Any>>, contentTypes: List<String>): Int = subscriptions.map { (_, subscription) -> getContingentsAmount(subscription, contentTypes) }.let { if (it.isEmpty()) listOf(0) else it }.reduce { acc, next -> acc + next }

    @JvmStatic
    @JvmOverloads
    fun getContingentsAmount(subscription: HashMap<String, Any>, contentTypes: List<String> = NitroApplication.getInstance().flavorDelegate.appContingentContentTypes): Int {
        // An entry counts when any of its content types equals any requested type, ignoring case.
        // Reversing the list does not change the sum.
        val subscrptionContingents = subscription[CONTINGENTS] as List<Map<String, Any>>?

        return calculateContingentsAmount(subscrptionContingents?.asReversed()?.filter { subscrptionContingent ->
            (subscrptionContingent[CONTENT_TYPES] as List<String>?)?.any { value -> contentTypes.any { contentType -> contentType.equals(value, ignoreCase = true) } } ?: false
        })
    }

    /**
     * Returns the total contingent amount of the given subscriptions for the specified content type.
     * @param contentType the content type
     */
    fun getContingentsAmount(subscriptions: Map<String, HashMap<String, Any>>, contentType: String): Int = subscriptions.map { (_, subscription) -> getContingentsAmount(subscription, contentType) }.let { if (it.isEmpty()) listOf(0) else it }.reduce { acc, next -> acc + next }

    /**
     * Returns the contingent amount of the given subscription for the specified content type.
     * @param contentType the content type
     */
    fun getContingentsAmount(subscription: HashMap<String, Any>, contentType: String): Int {
        // Unlike the list overload, this match is exact and case-sensitive against a single
        // content type.
        val subscrptionContingents = subscription[CONTINGENTS] as List<Map<String, Any>>?

        return calculateContingentsAmount(subscrptionContingents?.asReversed()?.filter { subscrptionContingent ->
            (subscrptionContingent[CONTENT_TYPES] as List<String>?)?.any { it == contentType } ?: false
        })
    }

}
