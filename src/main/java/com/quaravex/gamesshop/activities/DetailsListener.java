/*
 * Lets one class act as both a scroll listener and a web view click listener for the games details
 * activity. The constructor used decides whether target holds the promo bar or the web view. Each
 * callback casts target back to the type it expects and then forwards to a static method on the
 * activity.
 */
package com.quaravex.gamesshop.activities;

import androidx.core.widget.NestedScrollView;

import com.quaravex.gamesshop.templates.OnWebViewClick;
import com.quaravex.nitro.DialogWebView;
import com.quaravex.nitro.templates.RenderableSubscriptionPromoBar;

public final class DetailsListener implements NestedScrollView.OnScrollChangeListener, OnWebViewClick {

    public final RenderableGamesDetailsActivity activity;
    /**
     * Calling the callback that does not match the constructor used throws ClassCastException on
     * the cast, unless target is null.
     */
    public final Object target;

    public DetailsListener(RenderableGamesDetailsActivity activity, RenderableSubscriptionPromoBar promoBar) {
        this.activity = activity;
        target = promoBar;
    }

    public DetailsListener(RenderableGamesDetailsActivity activity, DialogWebView webView) {
        this.activity = activity;
        target = webView;
    }

    @Override
    public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        RenderableGamesDetailsActivity.forwardScrollChange(activity, (RenderableSubscriptionPromoBar) target, view, scrollX, scrollY, oldScrollX, oldScrollY);
    }

    @Override
    public void onClick(String first, String second) {
        RenderableGamesDetailsActivity.forwardMarketMessageLoad(activity, (DialogWebView) target, first, second);
    }
}
