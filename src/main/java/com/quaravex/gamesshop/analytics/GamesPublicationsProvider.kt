/*
 * Turns game-shop actions into analytics events, each built by wrapping an AppEventFactory.create
 * call in appEvent. The actions covered are article state changes, installer outcomes, purchase
 * success or failure, "More" button clicks and teaser popup answers. Most events get the game's
 * details from its HashMap through appendArticleDetails. The class overrides two hooks of
 * NitroPublicationsProvider and uses the Context only to resolve tracking strings from resources.
 * A top-level accessor casts the shared publicationsProvider to this class and yields null when
 * another provider is installed.
 */
package com.quaravex.gamesshop.analytics

import android.content.Context
import android.text.TextUtils
import co.uk.infomedia.humley.orangejuegos.R
import com.quaravex.nitro.ArticleState
import com.quaravex.nitro.analytics.NitroPublicationsProvider
import com.quaravex.nitro.analytics.appendArticleDetails
import com.quaravex.nitro.analytics.appendPurchaseDetails
import com.quaravex.nitro.analytics.publicationsProvider
import com.quaravex.nitro.tools.LoggerManager
import com.quaravex.nitro.tools.Utils
import app.analytics2.AppEventFactory
import app.analytics2.EventType
import app.analytics2.EventWrapper
import player.ArticleStateCodes
import gametype.GameTypeUtils
import installer.Installer
import tracking.appEvent

class GamesPublicationsProvider(
        private val context: Context,
) : NitroPublicationsProvider() {

    /**
     * Checks run in order and the first match wins: installing, then updating, then playing. A
     * playing state for an online game yields null, so no event is sent.
     */
    override fun getArticleStateEvent(map: HashMap<String, Any?>?, state: Int): EventWrapper? {
        return when {
            ArticleState.checkCurrentState(state, ArticleStateCodes.INSTALLING) -> getMobileGameInstallingStateEvent(map)
            ArticleState.checkCurrentState(state, ArticleStateCodes.UPDATING) -> getMobileGameUpdatingStateEvent(map)
            ArticleState.checkCurrentState(state, ArticleStateCodes.PLAYING) && !GameTypeUtils.isOnlineGame(map) -> getMobileGamePlayingStateEvent(map)
            else -> null
        }
    }

    enum class InstallationResult {
        Success, Failure, Cancelled, PackageParsingFailure
    }

    /**
     * The action is built from the installer's name: an installer named "Play" gives "Play
     * Installer". The label comes from the result, and the caller picks the priority.
     */
    fun getInstallerEvent(result: InstallationResult, map: HashMap<String, Any?>?, installer: Installer, priority: Int): EventWrapper {
        return appEvent(priority) {
            AppEventFactory.create(
                    EventType.Event,
                    category = "Mobile Game",
                    action = String.format("%s Installer", installer.name),
                    label = getAnalyticValue(result)).appendArticleDetails(map)
        }
    }

    /**
     * The when has no else branch, so adding an InstallationResult value will not compile until it
     * is mapped here.
     */
    private fun getAnalyticValue(result: InstallationResult): String {
        return when (result) {
            InstallationResult.Success -> "Succeeded"
            InstallationResult.Failure -> "Failed"
            InstallationResult.Cancelled -> "Cancelled"
            InstallationResult.PackageParsingFailure -> "Package Parsing Failed"
        }
    }

    private fun getMobileGamePlayingStateEvent(map: HashMap<String, Any?>?): EventWrapper {
        return appEvent {
            AppEventFactory.create(EventType.Event, category = "Mobile Game", action = "Click Play Game").appendArticleDetails(map)
        }
    }

    private fun getMobileGameInstallingStateEvent(map: HashMap<String, Any?>?): EventWrapper {
        return appEvent {
            AppEventFactory.create(
                    EventType.Event,
                    category = "Mobile Game",
                    action = "Click Install Game",
                    label = getMobileGameBusinessModel(map)).appendArticleDetails(map)
        }
    }

    private fun getMobileGameUpdatingStateEvent(map: HashMap<String, Any?>?): EventWrapper {
        return appEvent {
            AppEventFactory.create(EventType.Event, category = "Mobile Game", action = "Click Update Game").appendArticleDetails(map)
        }
    }

    /**
     * Builds the label for the install event. The model is read from
     * "purchasingWithBussinessModel" first. If that is empty, it comes from the first entry of
     * "validLicenses", or of "aggregatedLicenseInfo" when that list is empty or missing. Any
     * failure, such as a failed cast, is logged and null is returned, so the install event is
     * still built, just without a label.
     */
    private fun getMobileGameBusinessModel(game: HashMap<String, Any?>?): String? {
        try {
            var businessModel = game?.get("purchasingWithBussinessModel")?.toString()
            if (TextUtils.isEmpty(businessModel)) {
                // Fall back to the first license entry when no purchase business model is set
                var licenses = Utils.getObjectForKeyPath(game, "validLicenses") as? ArrayList<*>
                if (licenses.isNullOrEmpty()) {
                    licenses = Utils.getObjectForKeyPath(game, "aggregatedLicenseInfo") as? ArrayList<*>
                }

                businessModel = if (licenses.isNullOrEmpty()) {
                    // This return leaves the whole method with null, not only the if-expression,
                    // when neither license list has entries.
                    return null
                } else {
                    // Only the first license counts; any later entries with a different model are
                    // ignored.
                    Utils.getValueByKey(licenses[0] as Map<String?, Any?>?, "businessModel")
                }
            }

            if (!TextUtils.isEmpty(businessModel)) {
                // For example, "DOWNLOAD_TO_OWN_FREE" gives "Click Install Free
                // DOWNLOAD_TO_OWN_FREE", and "SUBSCRIPTION_CONTINGENT" gives "Click Install
                // Contingent" with no model appended. Any model not listed here gives null.
                return when (businessModel) {
                    "DOWNLOAD_TO_OWN" -> String.format("Click Install PPD %s", businessModel)
                    "DOWNLOAD_TO_OWN_FREE" -> String.format("Click Install Free %s", businessModel)
                    "DOWNLOAD_TO_OWN_FREEMIUM" -> String.format("Click Install Free %s", businessModel)
                    "DOWNLOAD_TO_OWN_VF" -> String.format("Click Install PPD %s", businessModel)
                    "INAPP_PURCHASE" -> String.format("Click Install Free %s", businessModel)
                    "SUBSCRIPTION_CONTINGENT" -> "Click Install Contingent"
                    "SUBSCRIPTION_FLATRATE_WRAPPED_DOWNLOAD" -> String.format("Click Install AYCE %s", businessModel)
                    else -> null
                }
            }
        } catch (e: Exception) {
            // Logs the game's "id", which may be null when the map is null.
            LoggerManager.error(e, "track (ClickInstallGame) failed for game %s", game?.get("id"))
        }

        return null
    }

    /**
     * Sent with fixed priority 17 and no article details.
     */
    override fun getMoreButtonClickEvent() = appEvent(17) {
        AppEventFactory.create(EventType.Event, category = "Homepage", action = "More Button Clicked")
    }

    /**
     * Sent with fixed priority 25; purchase details are appended before article details.
     */
    fun getGamePurchaseSuccessEvent(article: HashMap<String, Any?>?, purchaseInfo: HashMap<String, Any?>?) = appEvent(25) {
        AppEventFactory.create(
                EventType.Event,
                category = "Purchase",
                action = context.getString(R.string.tracking_purchase_article_success)
            ).appendPurchaseDetails(purchaseInfo).appendArticleDetails(article)
    }


    sealed class GamePurchaseFailureCause {
        /**
         * The statusCode is put into the tracking_purchase_article_failed resource string as a
         * format argument.
         */
        data class FailureWithCode(val statusCode: String) : GamePurchaseFailureCause()
        object Unknown : GamePurchaseFailureCause()
    }

    fun getGamePurchaseFailureEvent(article: HashMap<String, Any?>?, failureCause: GamePurchaseFailureCause): EventWrapper {
        return appEvent {
            AppEventFactory.create(
                    EventType.Event,
                    category = "Purchase",
                    action = when (failureCause) {
                        // With no status code known, the action is the literal "Unknown" and no
                        // resource string is used.
                        GamePurchaseFailureCause.Unknown -> "Unknown"
                        is GamePurchaseFailureCause.FailureWithCode -> String.format(context.getString(R.string.tracking_purchase_article_failed), failureCause.statusCode)
                    }).appendArticleDetails(article)
        }
    }

    enum class TeaserPopupResponse {
        Positive,
        Negative,
    }

    fun getSubTeaserPopupResponseEvent(
        subTypeId: String?,
        response: TeaserPopupResponse
    ) = appEvent {
        AppEventFactory.create(
            EventType.Event,
            category = "Event Popup",
            action = when (response) {
                TeaserPopupResponse.Positive -> "Teaser Popup Dialog Clicked Yes"
                TeaserPopupResponse.Negative -> "Teaser Popup Dialog Clicked No"
            },
            extras = {
                if (null != subTypeId) {
                    putString("Subscription Type Id", subTypeId)
                }
            })
    }
}


/**
 * Returns null rather than throwing when the global provider is some other
 * NitroPublicationsProvider, so callers must handle null.
 */
fun getGamesPublicationProvider() =
        publicationsProvider as? GamesPublicationsProvider
