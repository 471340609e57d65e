/*
 * Turns typed app inputs into analytics events for login, logout, search, settings, push
 * notifications, vouchers and subscriptions, by mapping each input to fixed category, action and
 * label strings. Nearly every method wraps one AppEventFactory.create call in an appEvent block
 * and returns the EventWrapper from that block. The subscription builders then call
 * appendSubscriptionDetails on the created event inside that same block. No method reads or writes
 * shared state, so calls can come in any order. Two methods return null for every input instead of
 * building an event.
 */
package com.quaravex.nitro.analytics

import app.analytics2.AppEventFactory
import app.analytics2.EventType
import app.analytics2.EventWrapper
import tracking.appEvent
import java.util.HashMap

/**
 * Open, so a subclass can replace single builders and inherit the rest. Each when over an
 * AnalyticPublicationsProvider enum is used as a value and has no else branch, so a new enum
 * constant will not compile until it gets a label here.
 */
open class NitroPublicationsProvider : AnalyticPublicationsProvider {
    /**
     * Returns null whatever the map and index hold, so callers must cope with no event from this
     * provider.
     */
    override fun getArticleStateEvent(map: HashMap<String, Any?>?, index: Int): EventWrapper? {
        return null
    }

    /**
     * Like getArticleStateEvent, this returns null on every call.
     */
    override fun getMoreButtonClickEvent(): EventWrapper? {
        return null
    }

    /**
     * Has only fixed strings and no label, so every call produces the same category and action.
     */
    override fun getBackFromSearchClickedEvent(): EventWrapper {
        return appEvent {
            AppEventFactory.create(
                type = EventType.Event,
                category = "Search",
                action = "Back Button Clicked"
            )
        }
    }

    override fun getDataSharingEvent(state: AnalyticPublicationsProvider.OptInState): EventWrapper {
        return appEvent {
            // Each opt-in state has its own label, and the category and action stay the same, so
            // reports split the two states by label alone.
            val label = when (state) {
                AnalyticPublicationsProvider.OptInState.OptedIn -> "Opt-in"
                AnalyticPublicationsProvider.OptInState.OptedOut -> "Opt-out"
            }
            AppEventFactory.create(
                type = EventType.Event,
                category = "Service",
                action = "Click Data Sharing",
                label = label
            )
        }
    }

    /**
     * Nulls are replaced rather than dropped, so the label always has the "key: count" shape; for
     * example "news" with 12 gives "news: 12", and "news" with a null count gives "news: 0".
     */
    override fun getListItemsNumberEvent(providerKey: String?, itemsNumber: Int?): EventWrapper {
        return appEvent {
            AppEventFactory.create(
                type = EventType.View,
                category = "Service",
                action = "List Items Number",
                label = "${providerKey ?: ""}: ${itemsNumber ?: 0}"
            )
        }
    }

    override fun getLoginFailureEvent(
        loginType: AnalyticPublicationsProvider.LoginType,
        cause: AnalyticPublicationsProvider.LoginFailureCause
    ): EventWrapper {
        return appEvent {
            // Login type goes into the action and the cause goes into the label. For example,
            // AutoLogin with GetUrl gives action "Auto Login Failed" and label "Get Url", while
            // ManualLogin with the same cause gives action "Login Failed".
            val action = when (loginType) {
                AnalyticPublicationsProvider.LoginType.ManualLogin -> "Login Failed"
                AnalyticPublicationsProvider.LoginType.AutoLogin -> "Auto Login Failed"
            }
            val label = when (cause) {
                AnalyticPublicationsProvider.LoginFailureCause.CancelledByUser -> "Cancelled"
                // PinVerificationFailed is reported as a PIN verification failure, not as a generic error.
                AnalyticPublicationsProvider.LoginFailureCause.PinVerificationFailed -> "Pin Verification Failed"
                AnalyticPublicationsProvider.LoginFailureCause.GetUrl -> "Get Url"
                AnalyticPublicationsProvider.LoginFailureCause.LcmRefreshToken -> "LCM Refresh Token"
            }
            AppEventFactory.create(
                type = EventType.Event,
                category = "Login",
                action = action,
                label = label
            )
        }
    }

    /**
     * Shares the "Login" category with the success, failure and logout events but has no label, so
     * it is told apart by its "Login" action.
     */
    override fun getLoginScreenVisitEvent(): EventWrapper {
        return appEvent {
            AppEventFactory.create(
                type = EventType.Event,
                category = "Login",
                action = "Login"
            )
        }
    }

    override fun getLoginSuccessEvent(loginType: AnalyticPublicationsProvider.LoginType): EventWrapper {
        return appEvent {
            // Unlike getLoginFailureEvent, success keeps one action and puts the login type into
            // the label, for example AutoLogin gives "Auto Login".
            val label = when (loginType) {
                AnalyticPublicationsProvider.LoginType.ManualLogin -> "Manual Login"
                AnalyticPublicationsProvider.LoginType.AutoLogin -> "Auto Login"
            }
            AppEventFactory.create(
                type = EventType.Event,
                category = "Login",
                action = "Login Success",
                label = label
            )
        }
    }

    override fun getLogoutEvent(cause: AnalyticPublicationsProvider.LogoutCause): EventWrapper {
        return appEvent {
            // Each logout cause maps to its own label under the one "Logout" action, so a caller
            // chooses the reason only by passing the enum.
            val label = when (cause) {
                AnalyticPublicationsProvider.LogoutCause.ByUser -> "By User"
                AnalyticPublicationsProvider.LogoutCause.CannotRefreshToken -> "Cannot Refresh Token"
                AnalyticPublicationsProvider.LogoutCause.SessionExpired -> "Session Expired"
            }
            AppEventFactory.create(
                type = EventType.Event,
                category = "Login",
                action = "Logout",
                label = label
            )
        }
    }

    override fun getMenuScreenVisitEvent(screenTitle: String): EventWrapper {
        // Passes 17 to appEvent, as do getSubCancellationSuccessEvent and
        // getSubPurchaseSuccessEvent; the other builders use appEvent with no argument.
        return appEvent(17) {
            AppEventFactory.create(
                type = EventType.View,
                category = "Service",
                action = "Menu Screen Visit",
                label = screenTitle
            )
        }
    }

    /**
     * The nullable title is passed on as the label without a fallback, unlike the list-items
     * label, which replaces nulls.
     */
    override fun getPushNotificationTappedEvent(notificationTitle: String?): EventWrapper {
        return appEvent {
            AppEventFactory.create(
                type = EventType.Event,
                category = "Push Notification",
                action = "Push Notification Tapped",
                label = notificationTitle
            )
        }
    }

    /**
     * Has no label and sends the term and count as string extras instead, each added only when it
     * is not null. For example, "tax" with 0 adds "tax" and "0", and two nulls add no extras.
     */
    override fun getSearchResultsEvent(searchTerm: String?, resultsCount: Int?): EventWrapper {
        return appEvent {
            AppEventFactory.create(
                type = EventType.View,
                category = "Search",
                action = "Search Results",
                extras = {
                    if (searchTerm != null) putString("Search Term", searchTerm)
                    if (resultsCount != null) putString("Search Results", resultsCount.toString())
                }
            )
        }
    }

    /**
     * Every settings overlay shares the "Settings" action, so only the label says which overlay
     * was shown.
     */
    override fun getSettingsScreenEvent(screen: AnalyticPublicationsProvider.SettingsScreen): EventWrapper {
        return appEvent {
            val label = when (screen) {
                AnalyticPublicationsProvider.SettingsScreen.ChangePasscodeOverlay -> "Change Passcode Overlay"
                AnalyticPublicationsProvider.SettingsScreen.CreateNewPasscodeOverlay -> "Create New Passcode Overlay"
                AnalyticPublicationsProvider.SettingsScreen.PasscodeOverlay -> "Passcode Overlay"
                AnalyticPublicationsProvider.SettingsScreen.LanguageOverlay -> "Language Overlay"
            }
            AppEventFactory.create(
                type = EventType.View,
                category = "Service",
                action = "Settings",
                label = label
            )
        }
    }

    /**
     * subTypeId goes both into the label and into appendSubscriptionDetails, which is called on
     * the event that create just built, inside the same appEvent block.
     */
    override fun getSubActivationScreenVisitEvent(subTypeId: String?, subTypeName: String?): EventWrapper {
        return appEvent {
            val event = AppEventFactory.create(
                type = EventType.View,
                category = "Purchase",
                action = "Sub Activation Screen",
                label = subTypeId
            )
            event.appendSubscriptionDetails(
                subTypeId = subTypeId,
                subTypeName = subTypeName
            )
        }
    }

    /**
     * The label here is the error text, not subTypeId, so the subscription type reaches the event
     * only through appendSubscriptionDetails.
     */
    override fun getSubCancellationFailureEvent(error: String?, subTypeId: String?, subTypeName: String?): EventWrapper {
        return appEvent {
            val event = AppEventFactory.create(
                type = EventType.Event,
                category = "Purchase",
                action = "Sub Cancellation Failure",
                label = error
            )
            event.appendSubscriptionDetails(
                subTypeId = subTypeId,
                subTypeName = subTypeName
            )
        }
    }

    override fun getSubCancellationSuccessEvent(subTypeId: String?, subTypeName: String?): EventWrapper {
        // Same shape as the activation event but with the Event type, and appEvent is given 17.
        return appEvent(17) {
            val event = AppEventFactory.create(
                type = EventType.Event,
                category = "Purchase",
                action = "Sub Cancellation Success",
                label = subTypeId
            )
            event.appendSubscriptionDetails(
                subTypeId = subTypeId,
                subTypeName = subTypeName
            )
        }
    }

    override fun getSubPurchaseFailureEvent(
        cause: AnalyticPublicationsProvider.SubFailureCause,
        subTypeId: String?,
        subTypeName: String?
    ): EventWrapper {
        return appEvent {
            // Only Unknown is handled, and its label is the fixed text "Unknown" rather than the
            // enum name.
            when (cause) {
                AnalyticPublicationsProvider.SubFailureCause.Unknown -> {
                    val event = AppEventFactory.create(
                        type = EventType.Event,
                        category = "Purchase",
                        action = "Purchase Subscription Failed",
                        label = "Unknown"
                    )
                    event.appendSubscriptionDetails(
                        subTypeId = subTypeId,
                        subTypeName = subTypeName
                    )
                }
            }
        }
    }

    /**
     * This is the only builder that passes pricePoint and subId to appendSubscriptionDetails; the
     * other subscription builders pass just the type id and name.
     */
    override fun getSubPurchaseSuccessEvent(
        subTypeId: String?,
        subTypeName: String?,
        pricePoint: String?,
        subId: String?
    ): EventWrapper {
        return appEvent(17) {
            val event = AppEventFactory.create(
                type = EventType.Event,
                category = "Purchase",
                action = "Purchase Subscription Success",
                label = subTypeId
            )
            event.appendSubscriptionDetails(
                subTypeId = subTypeId,
                subTypeName = subTypeName,
                pricePoint = pricePoint,
                subId = subId
            )
        }
    }

    override fun getSubUpgradeConfirmationResponseEvent(
        response: AnalyticPublicationsProvider.ConfirmationResponse,
        subTypeId: String?,
        subTypeName: String?
    ): EventWrapper {
        return appEvent {
            // The response decides only the label, and the action stays "Sub Upgrade Confirmation"
            // for both answers.
            val label = when (response) {
                AnalyticPublicationsProvider.ConfirmationResponse.Confirmed -> "Confirmed"
                // A rejected upgrade is labelled "Cancelled", the same text that CancelledByUser uses
                // for login failures under a different category.
                AnalyticPublicationsProvider.ConfirmationResponse.Cancelled -> "Cancelled"
            }
            val event = AppEventFactory.create(
                type = EventType.Event,
                category = "Purchase",
                action = "Sub Upgrade Confirmation",
                label = label
            )
            event.appendSubscriptionDetails(
                subTypeId = subTypeId,
                subTypeName = subTypeName
            )
        }
    }

    /**
     * Matches getSubActivationScreenVisitEvent except for the action text, so the two screens are
     * told apart only by the action.
     */
    override fun getSubUpgradeScreenVisitEvent(subTypeId: String?, subTypeName: String?): EventWrapper {
        return appEvent {
            val event = AppEventFactory.create(
                type = EventType.View,
                category = "Purchase",
                action = "Sub Upgrade Screen",
                label = subTypeId
            )
            event.appendSubscriptionDetails(
                subTypeId = subTypeId,
                subTypeName = subTypeName
            )
        }
    }

    /**
     * The screen number becomes its decimal text, for example 3 gives the label "3".
     */
    override fun getTutorialScreenNumberEvent(screenNumber: Int): EventWrapper {
        return appEvent {
            AppEventFactory.create(
                type = EventType.View,
                category = "Service",
                action = "Tutorial",
                label = screenNumber.toString()
            )
        }
    }

    override fun getVoucherRedemptionFailureEvent(cause: String?): EventWrapper {
        return appEvent {
            // Matches the raw cause codes exactly and with case, so "VOUCHER_EXPIRED" gives
            // "Expired" while "voucher_expired", any unlisted code, or null falls to "Redeem
            // Error".
            val label = when (cause) {
                "VOUCHER_ALREADY_USED" -> "Already Used"
                "VOUCHER_EXPIRED" -> "Expired"
                "VOUCHER_NOT_FOUND_FOR_CODE" -> "Not Found"
                "DUPLICATE_SUBSCRIPTION" -> "Subs Already Owned"
                else -> "Redeem Error"
            }
            AppEventFactory.create(
                type = EventType.Event,
                category = "Voucher",
                action = "Voucher Redeem Failed",
                label = label
            )
        }
    }
}
