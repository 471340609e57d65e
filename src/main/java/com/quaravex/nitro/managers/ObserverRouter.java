/*
 * Forwards an observed update to ApplicationManager.publishSubscriptionEvent for kind 0, or to
 * SettingsManager.filterActiveSubscriptions otherwise, through the two shared instances.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.interfaces.Observing;

import java.util.HashMap;

/**
 * Observer that casts the update and forwards it to ApplicationManager
 * (kind 0) or SettingsManager.
 */
public final class ObserverRouter
        implements Observing {

    public static final ObserverRouter applicationObserver = new ObserverRouter(0);
    public static final ObserverRouter settingsObserver = new ObserverRouter(1);

    public final int kind;

    public ObserverRouter(int kind) {
        this.kind = kind;
    }

    @Override public final void onUpdate(Object object) {
        switch (kind) {
            // The update must be a Boolean for kind 0 and a HashMap otherwise; a non-null object
            // of another type throws ClassCastException here.
            case 0: ApplicationManager.publishSubscriptionEvent((Boolean) object); break;
            default: SettingsManager.filterActiveSubscriptions((HashMap)object); break;
        }
    }
}
