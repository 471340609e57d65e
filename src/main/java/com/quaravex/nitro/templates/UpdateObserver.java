/*
 * Forwards an Observing update to one of two static DynamicNavigationView handlers. Mode 0 casts
 * the payload to HashMap for onSubscriptionsChanged, and any other mode casts it to Boolean for
 * onSignedInChanged. A payload of the wrong type throws ClassCastException.
 */
package com.quaravex.nitro.templates;

import com.quaravex.nitro.interfaces.Observing;

import java.util.HashMap;

public final class UpdateObserver implements Observing {
    // Selects which update handler onUpdate forwards to
    public final int mode;
    public final DynamicNavigationView owner;

    public UpdateObserver(DynamicNavigationView view, int value) {
        this.mode = value;
        this.owner = view;
    }

    @Override
    public final void onUpdate(Object obj) {
        switch (this.mode) {
            case 0: DynamicNavigationView.onSubscriptionsChanged((DynamicNavigationView)this.owner, (HashMap)obj); break;
            default: DynamicNavigationView.onSignedInChanged((DynamicNavigationView)this.owner, (Boolean)obj); break;
        }
    }
}
