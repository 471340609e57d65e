package com.quaravex.nitro.tools;

import java.util.HashMap;

/**
 * Default behaviour of each OperationCallback method, for implementations that name it
 * explicitly: the outcome is ignored.
 */
public final class OperationCallbackDefaults {

    public static void onSucceeded(OperationCallback callback) {
    }

    public static void onSucceeded(OperationCallback callback, HashMap<String, Object> data) {
    }

    public static void onFailed(OperationCallback callback) {
    }

    public static void onFailed(OperationCallback callback, HashMap<String, Object> data) {
    }

    public static void onCanceled(OperationCallback callback) {
    }

    public static void onCanceled(OperationCallback callback, HashMap<String, Object> data) {
    }
}
