/*
 * Key names for purchase option maps plus a lookup of an option's business model: its
 * purchaseIdentifier is matched against the settings manager's subscriptions and the first entry
 * of subscriptionType.businessModels is taken.
 */
package com.quaravex.nitro

import com.quaravex.nitro.tools.Utils

object PurchaseOption {
    const val TYPE = "type"
    const val PRICE = "price"
    const val BUSINESS_MODEL = "businessModel"
    const val PURCHASE_IDENTIFIER = "purchaseIdentifier"
    const val DESCRIPTION = "description"
    const val PURCHASE_TYPE_SUBSCRIPTION = "SUBSCRIPTION"
    fun getBusinessModel(p: HashMap<String, Any?>): String? {
        val id = Utils.getValueByKey(p, PURCHASE_IDENTIFIER)
        val subscriptions
                = NitroApplication.getInstance().settingsManager.subscriptions.value()
        var businessModel: String? = null
        for ((key, value) in subscriptions) {
            if (key == id) {
                val businessModels = Utils.getObjectForKeyPath(
                        value,
                        "subscriptionType.businessModels") as ArrayList<String>
                if (businessModels.size > 0) {
                    businessModel = businessModels[0]
                }
            }
        }
        // This is true for null and blank alike, so no match, an empty list or "  " falls back
        // according to whether the id is a contingent subscription.
        if (businessModel?.isBlank() != false) {
            businessModel = if (Subscription.isContingentSubscription(id)) {
                "SUBSCRIPTION_CONTINGENT"
            } else {
                "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD"
            }
        }
        return businessModel
    }
}
