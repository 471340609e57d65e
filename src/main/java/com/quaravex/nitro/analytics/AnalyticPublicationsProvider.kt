/*
 * Declares the factory that turns app actions (tutorial, login, data sharing, subscriptions,
 * settings screens, logout, search, articles, push taps) into EventWrapper objects ready to
 * publish, with nested enums naming the cases callers pass in. Extension code in this package
 * obtains the application's instance through the publicationsProvider property and sends results
 * through publish or publishUsing, which skip null wrappers. Most methods return a non-null
 * wrapper; getMoreButtonClickEvent and getArticleStateEvent may return null.
 */
package com.quaravex.nitro.analytics

import app.analytics2.EventWrapper
import java.util.HashMap

interface AnalyticPublicationsProvider {
    fun getTutorialScreenNumberEvent(number: Int): EventWrapper

    fun getLoginScreenVisitEvent(): EventWrapper

    fun getLoginSuccessEvent(loginType: LoginType): EventWrapper

    fun getLoginFailureEvent(
        loginType: LoginType,
        cause: LoginFailureCause
    ): EventWrapper

    fun getDataSharingEvent(optInState: OptInState): EventWrapper

    fun getMenuScreenVisitEvent(screenName: String): EventWrapper

    /**
     * The nullable return means an implementation may produce no event, in which case publish and
     * publishUsing send nothing.
     */
    fun getMoreButtonClickEvent(): EventWrapper?

    fun getSubActivationScreenVisitEvent(subscriptionId: String?, subscriptionName: String?): EventWrapper

    fun getSubPurchaseFailureEvent(
        cause: SubFailureCause,
        subscriptionId: String?,
        subscriptionName: String?
    ): EventWrapper

    /**
     * All four details are nullable strings; purchaseAmount is passed as text, not as a number.
     */
    fun getSubPurchaseSuccessEvent(
        subscriptionId: String?,
        subscriptionName: String?,
        purchaseAmount: String?,
        transactionId: String?
    ): EventWrapper

    fun getSubUpgradeScreenVisitEvent(subscriptionId: String?, subscriptionName: String?): EventWrapper

    fun getSubUpgradeConfirmationResponseEvent(
        response: ConfirmationResponse,
        subscriptionId: String?,
        subscriptionName: String?
    ): EventWrapper

    fun getSubCancellationSuccessEvent(
        subscriptionId: String?,
        subscriptionName: String?
    ): EventWrapper

    fun getSubCancellationFailureEvent(
        reason: String?,
        subscriptionId: String?,
        subscriptionName: String?
    ): EventWrapper

    fun getSettingsScreenEvent(settingScreen: SettingsScreen): EventWrapper

    fun getLogoutEvent(cause: LogoutCause): EventWrapper

    fun getVoucherRedemptionFailureEvent(reason: String?): EventWrapper

    fun getBackFromSearchClickedEvent(): EventWrapper

    /**
     * Both the article map and the result are nullable, and state is a plain Int whose values this
     * interface does not define.
     */
    fun getArticleStateEvent(article: HashMap<String, Any?>?, state: Int): EventWrapper?

    fun getListItemsNumberEvent(listType: String?, numberOfItems: Int?): EventWrapper

    fun getSearchResultsEvent(query: String?, numberOfResults: Int?): EventWrapper

    fun getPushNotificationTappedEvent(message: String?): EventWrapper

    /* NOTE -- Internal representations */

    enum class LoginType {
        ManualLogin,
        AutoLogin
    }

    enum class LoginFailureCause {
        LcmRefreshToken,
        GetUrl,
        CancelledByUser,
        PinVerificationFailed
    }

    enum class OptInState {
        OptedIn,
        OptedOut
    }

    /**
     * Unknown is the only cause, so every purchase failure reaches the provider without a more
     * specific reason.
     */
    enum class SubFailureCause {
        Unknown
    }

    enum class ConfirmationResponse {
        Confirmed,
        Cancelled
    }

    enum class SettingsScreen {
        LanguageOverlay,
        CreateNewPasscodeOverlay,
        PasscodeOverlay,
        ChangePasscodeOverlay
    }

    enum class LogoutCause {
        SessionExpired,
        CannotRefreshToken,
        ByUser
    }
}
