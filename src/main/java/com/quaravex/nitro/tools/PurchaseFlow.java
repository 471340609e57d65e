/*
 * Two purchase flows, each with a camelCase string form; both lookups fall back to
 * SUBSCRIPTION_CONSUMPTION.
 */
package com.quaravex.nitro.tools;

public enum PurchaseFlow {

    SUBSCRIPTION_CONSUMPTION("subscriptionConsumption"),
    PURCHASE_SUBSCRIPTION("purchaseSubscription");

    private final String purchaseFlowName;

    PurchaseFlow(String purchaseFlowName) { this.purchaseFlowName = purchaseFlowName; }

    public String getPurchaseFlowName() { return purchaseFlowName; }

    /**
     * Matches the string form, e.g. "purchaseSubscription"; null or unknown text gives
     * SUBSCRIPTION_CONSUMPTION.
     */
    public static PurchaseFlow valueOfIfKnown(String value) {
        for(PurchaseFlow purchaseFlow: values()) {
            if (purchaseFlow.getPurchaseFlowName().equals(value) ) {
                return purchaseFlow;
            }
        }
        return SUBSCRIPTION_CONSUMPTION;
    }

    public static PurchaseFlow valueOfSafe(String value) {
        // Matches the constant name, e.g. "PURCHASE_SUBSCRIPTION"; only null gets the default, and
        // unknown text makes Enum.valueOf throw IllegalArgumentException.
        return value == null ? SUBSCRIPTION_CONSUMPTION : PurchaseFlow.valueOf(value);
    }
}
