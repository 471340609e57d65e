package focus;

import com.quaravex.nitro.templates.interfaces.Focusable;
import com.quaravex.nitro.templates.interfaces.FocusableContainer;

/**
 * Moves a container's focus from its current child to a newly captured one.
 */
public final class FocusCaptureHandler {

    /**
     * The previous child loses focus before the new one is stored and told. A null child only
     * releases the current one; the same child again changes nothing.
     */
    public static void onNewFocusCaptured(FocusableContainer container, Focusable newViewInFocus) {
        Focusable previousViewInFocus = container.getCurrentViewInFocus();
        if (previousViewInFocus == newViewInFocus) {
            return;
        }
        if (previousViewInFocus != null) {
            previousViewInFocus.onLostFocus();
        }
        container.setCurrentViewInFocus(newViewInFocus);
        if (newViewInFocus != null) {
            newViewInFocus.onCapturedFocus();
        }
    }
}
