package com.quaravex.nitro.event;

/**
 * A button of a list popup was clicked: what the open popup should do, which kind of button it
 * was and, when set, the key of the popup it is meant for.
 */
public class DialogListButtonClickedEvent {

    public enum Action {
        DISMISS,
        CANCEL,
        CHECK_FOOTER_AND_DISMISS,
        ACTION_SUCCESS
    }

    public enum ButtonType {
        NONE,
        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    private final Action action;
    private final ButtonType buttonType;
    private final String popupKey;

    public DialogListButtonClickedEvent(Action action, ButtonType buttonType, String popupKey) {
        this.action = action;
        this.buttonType = buttonType;
        this.popupKey = popupKey;
    }

    public Action getAction() {
        return action;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public String getPopupKey() {
        return popupKey;
    }
}
