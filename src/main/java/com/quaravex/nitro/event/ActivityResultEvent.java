/*
 * Holds an activity result's request code, result code and Intent exactly as passed, in final
 * fields read only through getters, so no subscriber can reassign them before another reads the
 * event.
 */
package com.quaravex.nitro.event;

import android.content.Intent;

/**
 * onActivityResult of the current activity, re-posted on the EventBus.
 */
public class ActivityResultEvent {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Intent getData() {
        return data;
    }
}
