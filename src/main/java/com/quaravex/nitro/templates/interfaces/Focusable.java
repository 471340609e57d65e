package com.quaravex.nitro.templates.interfaces;

/**
 * A child view that can take the focus of its FocusableContainer (for example a video that plays
 * while it is in focus).
 */
public interface Focusable {

    void onCapturedFocus();

    void onLostFocus();

    boolean isFocusHandlingEnabled();

    void setFocusHandlingEnabled(boolean enabled);
}
