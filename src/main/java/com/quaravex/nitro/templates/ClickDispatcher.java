/*
 * Routes a click to one of six static handlers on the rendering classes, so one listener type
 * serves several views. Each constructor fixes mode and stores its owner plus two captured
 * arguments in the untyped fields target, value and extra. onClick casts them back to the types
 * that constructor took and appends the clicked view. The casts rely on each mode matching its
 * constructor, so a new constructor without a matching case would throw ClassCastException.
 */
package com.quaravex.nitro.templates;

import com.google.gson.JsonObject;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;

public final class ClickDispatcher implements View.OnClickListener {
    // Selects which click handler onClick forwards to
    public final int mode;
    public final Object target;
    public final Object value;
    public final Object extra;

    public ClickDispatcher(DynamicNavigationView view, String value, JsonObject rootJsonObject) {
        this.mode = 0;
        this.target = view;
        this.value = value;
        this.extra = rootJsonObject;
    }

    /**
     * For mode 1 the map goes into extra and the URL into value, the reverse of the parameter
     * order, and onClick reads them back the same way.
     */
    public ClickDispatcher(RenderableCellCheckbox view, HashMap itemList, String urlConstructed) {
        this.mode = 1;
        this.target = view;
        this.extra  = itemList;
        this.value = urlConstructed;
    }

    /**
     * This overload and the next share their first and third parameter types; the static type of
     * the second argument picks the mode, so passing a Button-typed variable selects mode 2 even
     * though a Button is also a View.
     */
    public ClickDispatcher(RenderableCellMySubscriptions view, View map, HashMap value) {
        this.mode = 3;
        this.target = view;
        this.value = map;
        this.extra = value;
    }

    public ClickDispatcher(RenderableCellMySubscriptions view, Button map, HashMap value) {
        this.mode = 2;
        this.target = view;
        this.value = map;
        this.extra = value;
    }

    public ClickDispatcher(RenderableCellRadioGroup view, HashMap xpathResponse, Uri navUri) {
        this.mode = 4;
        this.target = view;
        this.value = xpathResponse;
        this.extra = navUri;
    }

    public ClickDispatcher(RenderableSubscriptionCard view, Uri nextActionUri, HashMap xpathResponse) {
        this.mode = 5;
        this.target = view;
        this.value = nextActionUri;
        this.extra = xpathResponse;
    }

    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: DynamicNavigationView.handleHeaderClick((DynamicNavigationView)this.target, (String)this.value, (JsonObject)this.extra, v); break;
            case 1: RenderableCellCheckbox.handleActionButtonClick((RenderableCellCheckbox)this.target, (HashMap)this.extra, (String)this.value, v); break;
            case 3: RenderableCellMySubscriptions.onRestoreButtonClicked((RenderableCellMySubscriptions)this.target, (View)this.value, (HashMap)this.extra, v); break;
            case 2: RenderableCellMySubscriptions.onBuyButtonClicked((RenderableCellMySubscriptions)this.target, (Button)this.value, (HashMap)this.extra, v); break;
            case 4: RenderableCellRadioGroup.onPositiveButtonClick((RenderableCellRadioGroup)this.target, (HashMap)this.value, (Uri) this.extra, v); break;
            // Mode 5 and any value not matched above reach this handler.
            default:
                RenderableSubscriptionCard.handleActionClick((RenderableSubscriptionCard) this.target, (Uri) this.value, (HashMap) this.extra, v);
        }
    }
}
