/*
 * Extends ExoPlayer's PlayerControlView with a mute toggle that sets the volume of the shared
 * PlaybackManager player. The toggle's checked state is kept across instance-state save and
 * restore in a custom SavedState parcel. Media key events are not handled by this view, and
 * toggleMute lets callers set the toggle directly.
 */
package com.quaravex.gamesshop.templates

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import co.uk.infomedia.humley.orangejuegos.R
import com.google.android.exoplayer2.ui.PlayerControlView
import player.PlaybackManager

class DynamicGameVideoControlView : PlayerControlView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout may not contain the toggle, so every lookup here and below tolerates null.
        val toggleButton = findViewById<TogglePlayerControl>(R.id.muteToggle)

        if (toggleButton != null) {
            // Checked means muted: silence the shared player, otherwise restore full volume
            toggleButton.setOnCheckedChangeListener {
                _, isChecked -> PlaybackManager.exoPlayer?.volume = if (isChecked) 0.0f else 1.0f
            }
        }
    }

    override fun dispatchMediaKeyEvent(event: KeyEvent): Boolean {
        // Returning false reports every media key as unhandled, so this view never acts on one.
        return false
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        super.onRestoreInstanceState(state)
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        // Only the parent's part of the state is passed up, and the mute flag is applied to the
        // toggle next.
        super.onRestoreInstanceState(state.superState)

        val toggleButton = findViewById<TogglePlayerControl>(R.id.muteToggle)
        if (toggleButton != null) {
            toggleButton.isChecked = state.muteChecked
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val savedState = SavedState(super.onSaveInstanceState())

        val toggleButton = findViewById<TogglePlayerControl>(R.id.muteToggle)
        // If no toggle is found, true is saved, so a later restore would start the toggle muted.
        val muteChecked = toggleButton?.isChecked ?: true
        savedState.muteChecked = muteChecked

        return savedState
    }

    /**
     * Sets the toggle's checked state, and does nothing when the layout has no mute toggle.
     */
    fun toggleMute(muted: Boolean) {
        val toggleButton = findViewById<TogglePlayerControl>(R.id.muteToggle)
        toggleButton?.isChecked = muted
    }
    
    class SavedState : View.BaseSavedState {
        var muteChecked = false

        constructor(parcel: Parcel?) : super(parcel) {
            if (parcel != null) {
                // Reads the single byte written by writeToParcel, so any nonzero value means
                // muted. A null parcel leaves the flag false.
                muteChecked = parcel.readByte() != 0.toByte()
            }
        }

        constructor(equivalentState: Parcelable?) : super(equivalentState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeByte(if (muteChecked) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * The companion is named CREATOR so that Android can find the Parcelable creator when it
         * rebuilds SavedState from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState = SavedState(parcel)
            override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
        }

    }
}
