/*
 * Wraps one of two actions as a Kotlin Function1, picked by the constructor used. A Bundle payload
 * makes invoke pass it and the argument Bundle to copyStringExtras. A Boolean payload makes invoke
 * forward it to ApplicationManager.applyUserSettingsUpdate.
 */
package com.quaravex.nitro.interfaces;

import android.os.Bundle;

import com.quaravex.nitro.managers.ApplicationManager;

import kotlin.jvm.functions.Function1;

public final class DualModeFunction implements Function1 { 
    /**
     * 0 means the payload is a Bundle and 1 means a Boolean; it is fixed at construction.
     */
    public final int mode;
    public final Object payload;

    public DualModeFunction(Bundle bundle) {
        super();
        this.mode = 0;
        this.payload = bundle;
    }

    public DualModeFunction(Boolean saveToPrefs) {
        super();
        this.mode = 1;
        this.payload = saveToPrefs;
    }

    private final Object mergeBundles(Object prevResult) {
        return RenderableExtensionsKt.copyStringExtras((Bundle) this.payload, (Bundle) prevResult);
    }

    @Override
    public final Object invoke(Object obj) {
        // Any nonzero mode takes the Boolean branch, and a mismatched argument type fails with
        // ClassCastException.
        if (this.mode != 0) {
            return ApplicationManager.applyUserSettingsUpdate((Boolean) this.payload, (id.d_2) obj);
        } else {
            return mergeBundles(obj);
        }
    }
}
