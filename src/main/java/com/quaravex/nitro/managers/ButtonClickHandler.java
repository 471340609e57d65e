package com.quaravex.nitro.managers;

import android.view.View;
import android.widget.Button;

import java.util.HashMap;

/**
 * Click listener that passes the captured button and parameters, with the
 * clicked view, to the UserManager handler that kind selects.
 */
public final class ButtonClickHandler
        implements View.OnClickListener {

    public final int kind;
    public final Button button;
    public final HashMap params;

    public ButtonClickHandler(Button button, HashMap params, int kind) {
        this.kind = kind;
        this.button = button;
        this.params = params;
    }

    /**
     * Kind 0 and every value other than 0 or 1 go to two separately named IAP handlers. Only kind
     * 1 cancels the subscription.
     */
    @Override public final void onClick(View v) {
        switch (kind) {
            case 0: UserManager.onManageIapSubscriptionClicked(button, params, v); break;
            case 1: UserManager.onCancelSubscriptionClicked(button, params, v); break;
            default: UserManager.onManageIapSubscriptionButtonClicked(button, params, v); break;
        }
    }
}
