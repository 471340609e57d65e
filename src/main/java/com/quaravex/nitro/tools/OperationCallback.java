package com.quaravex.nitro.tools;

import java.util.HashMap;

/**
 * Outcome of an operation, with or without result data. Every method does nothing unless
 * overridden (see OperationCallbackDefaults), so implementers override only what they handle.
 */
public interface OperationCallback {

    default void onSucceeded() {
        OperationCallbackDefaults.onSucceeded(this);
    }

    default void onSucceeded(HashMap<String, Object> data) {
        OperationCallbackDefaults.onSucceeded(this, data);
    }

    default void onFailed() {
        OperationCallbackDefaults.onFailed(this);
    }

    default void onFailed(HashMap<String, Object> data) {
        OperationCallbackDefaults.onFailed(this, data);
    }

    default void onCanceled() {
        OperationCallbackDefaults.onCanceled(this);
    }

    default void onCanceled(HashMap<String, Object> data) {
        OperationCallbackDefaults.onCanceled(this, data);
    }
}
