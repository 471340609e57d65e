/*
 * Static start, stop and cancel entry points taking an OperationCallback, each with a variant that
 * also takes a raw HashMap; the bodies are empty, so every call returns without touching its
 * arguments.
 */
package com.quaravex.nitro.tools;

import java.util.HashMap;

public final class OperationCallbacks {

    public static void startOperation(OperationCallback callback) {
    }

    public static void startOperationWithParams(OperationCallback callback, HashMap parameters) {
    }

    public static void stopOperation(OperationCallback callback) {
    }

    public static void stopOperationWithParams(OperationCallback callback, HashMap parameters) {
    }

    public static void cancelOperation(OperationCallback callback) {
    }

    public static void cancelOperationWithParams(OperationCallback callback, HashMap parameters) {
    }
}
