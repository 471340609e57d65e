/*
 * Implements Library.ActionCallback by holding the action queue, view, data map and prerequisites
 * callback, and passing them with the boolean result to one of five static Library handlers. The
 * handler is picked by an integer index fixed at construction. Every field is public and final,
 * and the values are passed on unchanged.
 */
package com.quaravex.nitro;

import android.view.View;

import java.util.Deque;
import java.util.HashMap;

public final class ActionCallbackAdapter implements Library.ActionCallback {
    public final Deque actionQueue;
    public final View view;
    public final HashMap data;
    public final Library.PrerequisitesCallback prerequisitesCallback;
    /**
     * Picks the handler in onActionFinished. It is set once, so one instance always reaches the
     * same handler. For example, 3 reaches the geo-location handler, while 4 or -1 both reach the
     * auth handler.
     */
    public final int callbackIndex;

    public ActionCallbackAdapter(Deque actionQueue, View view, HashMap data, Library.PrerequisitesCallback prerequisitesCallback, int callbackIndex) {
        this.callbackIndex = callbackIndex;
        this.actionQueue = actionQueue;
        this.view = view;
        this.data = data;
        this.prerequisitesCallback = prerequisitesCallback;
    }

    @Override
    public void onActionFinished(boolean prerequisitesMet) {
        switch (this.callbackIndex) {
            case 0:
                Library.handleSubscriptionPrerequisiteResult(this.actionQueue, this.view, this.data, this.prerequisitesCallback, prerequisitesMet);
                return;
            case 1:
                Library.handlePrerequisiteResultKeepDisabled(this.actionQueue, this.view, this.data, this.prerequisitesCallback, prerequisitesMet);
                return;
            case 2:
                Library.handlePasscodePrerequisiteResult(this.actionQueue, this.view, this.data, this.prerequisitesCallback, prerequisitesMet);
                return;
            case 3:
                Library.handleGeoLocationPrerequisiteResult(this.actionQueue, this.view, this.data, this.prerequisitesCallback, prerequisitesMet);
                return;
            // Takes every index outside 0–3, negatives included, so no result goes unhandled.
            default:
                Library.handleAuthPrerequisiteResult(this.actionQueue, this.view, this.data, this.prerequisitesCallback, prerequisitesMet);
                return;
        }
    }
}
