package com.quaravex.nitro.templates.interfaces;

/**
 * Parent side of focus handling: holds the Focusable child currently in focus and passes its own
 * focus on to it. A container is itself Focusable, so containers nest.
 */
public interface FocusableContainer extends Focusable {

    Focusable getCurrentViewInFocus();

    void setCurrentViewInFocus(Focusable viewInFocus);

    boolean isInFocus();

    void setInFocus(boolean inFocus);

    void onNewFocusCaptured(Focusable focusable);
}
