/*
 * Supplies empty static bodies for the positive and negative popup clicks, so both clicks do
 * nothing here.
 */
package com.quaravex.nitro.managers;

import com.quaravex.nitro.NitroDialog;

/**
 * Empty static bodies for UserManager.PopupClickCallback.
 */
public final class PopupCallbackHelper {
    public static void onPopupPositive(UserManager.PopupClickCallback callback, NitroDialog dialog) {}
    public static void onPopupNegative(UserManager.PopupClickCallback callback, NitroDialog dialog) {}
}
