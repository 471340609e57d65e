/*
 * Chooses this button's label from the sign-in and subscription flags in settingsManager and the
 * free-trial flag in applicationManager. Observers on signedIn and subscribed are registered while
 * the view is attached to a window and removed on detach. Each change re-runs updateButton, which
 * sets the translated text through setContent.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.util.AttributeSet
import co.uk.infomedia.humley.orangejuegos.R
import com.quaravex.nitro.NitroApplication
import com.quaravex.nitro.interfaces.Observing
import com.quaravex.nitro.templates.DynamicButton

class DynamicGamePromoButton: DynamicButton {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context?, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observers are registered first, then the label is set once from the current values, so
        // the button is right before any change arrives.
        observeProperties()
        updateButton()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Removes the observers keyed by this view, matching the owner passed to onChanged in
        // observeProperties.
        removePropertyObservers()
    }

    private fun observeProperties() {
        val signedInObserving = NitroApplication.getInstance().settingsManager.signedIn
        val subscribedObserving = NitroApplication.getInstance().settingsManager.subscribed

        // One shared observer ignores the new value and re-reads both flags, so a change to either
        // property triggers the same recalculation.
        val observable = object : Observing<Boolean> {
            override fun onUpdate(newObject: Boolean?) {
                updateButton()
            }
        }

        signedInObserving.onChanged(this, observable)
        subscribedObserving.onChanged(this, observable)
    }

    private fun removePropertyObservers() {
        NitroApplication.getInstance().settingsManager.signedIn.removeObserver(this)
        NitroApplication.getInstance().settingsManager.subscribed.removeObserver(this)
    }

    private fun updateButton() {
        // Comparing with true treats a null value as false.
        val signedIn = NitroApplication.getInstance().settingsManager.signedIn.value() == true
        val subscribed = NitroApplication.getInstance().settingsManager.subscribed.value() == true

        val applicationManager = NitroApplication.getInstance().applicationManager
        val isFreeTrial = applicationManager.isOffersFreeTrialPeriod

        val stringId: Int

        if (signedIn && subscribed) {
            stringId = R.string.game_actionButton_view_game
        } else if (signedIn && !subscribed) {
            if (isFreeTrial) {
                // A signed-in, unsubscribed user with any cancelled subscription sees subscribe
                // instead of the trial. For example, signed in, not subscribed, a free trial
                // offered and an empty or null map gives try it free.
                val cancelledSubscriptions = NitroApplication.getInstance().settingsManager.cancelledSubscriptions.value() as HashMap<String, HashMap<String, Any>>?

                stringId = if (cancelledSubscriptions != null && cancelledSubscriptions.isNotEmpty()) {
                    com.quaravex.nitro.R.string.game_actionButton_subscribe
                } else {
                    R.string.game_actionButton_try_it_free
                }
            } else {
                stringId = com.quaravex.nitro.R.string.game_actionButton_subscribe
            }
        } else {
            // Signed-out users see the trial label whenever a free trial is offered, and cancelled
            // subscriptions are not checked.
            stringId = if (isFreeTrial) R.string.game_actionButton_try_it_free else com.quaravex.nitro.R.string.game_actionButton_subscribe
        }

        setContent(getTranslatedStringById(stringId))
    }
}
