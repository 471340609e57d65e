/*
 * One click listener type serves eight click sites: each constructor stores a target and one extra
 * argument under its own kind number, and onClick forwards both, with the clicked view, to the
 * matching static handler. Targets include a search menu item, several cells and cards keyed by a
 * data map, a snackbar action and a refresh-failed group. All fields are final, so one instance
 * can be attached and fired any number of times with the same result path.
 */
package com.quaravex.nitro.templates;

import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;

import com.quaravex.nitro.templates.top_snackbar.TopSnackBar;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public final class ClickActionListener implements View.OnClickListener {
    // selects which handler onClick forwards to
    public final int kind;
    /**
     * Declared as Object so one field fits every constructor; onClick casts it back according to
     * kind.
     */
    public final Object target;
    /**
     * Second value for the handler: a SearchView, a data map, a wrapped listener or a Runnable,
     * depending on the constructor.
     */
    public final Object argument;

    public ClickActionListener(MenuItem menuItem, SearchView searchView) {
        this.kind = 0;
        this.target = menuItem;
        this.argument = searchView;
    }

    public ClickActionListener(RenderableCellActionButtonRight cell, HashMap data) {
        this.kind = 1;
        this.target = cell;
        this.argument = data;
    }

    public ClickActionListener(RenderableCellGridVideo cell, HashMap data) {
        this.kind = 2;
        this.target = cell;
        this.argument = data;
    }

    public ClickActionListener(RenderableCellGridVideoDetails cell, HashMap data) {
        this.kind = 3;
        this.target = cell;
        this.argument = data;
    }

    public ClickActionListener(RenderableEmptyCategoryView view, HashMap data) {
        this.kind = 4;
        this.target = view;
        this.argument = data;
    }

    public ClickActionListener(RenderableSubscriptionCard card, HashMap data) {
        this.kind = 5;
        this.target = card;
        this.argument = data;
    }

    public ClickActionListener(TopSnackBar snackBar, View.OnClickListener listener) {
        this.kind = 6;
        this.target = snackBar;
        this.argument = listener;
    }

    /**
     * Kind 7 is never tested by number; onClick reaches it through the default branch.
     */
    public ClickActionListener(ViewGroup group, Runnable runnable) {
        this.kind = 7;
        this.target = group;
        this.argument = runnable;
    }

    @Override
    public final void onClick(View v) {
        // Each case casts target and argument to the types its constructor took; kind is set only
        // by these constructors, so the casts match.
        switch (this.kind) {
            case 0:
                RenderableActivity.onSearchMenuItemClick((MenuItem) this.target, (SearchView) this.argument, v);
                break;
            case 1:
                RenderableCellActionButtonRight.onButtonClick((RenderableCellActionButtonRight) this.target, (HashMap) this.argument, v);
                break;
            case 2:
                RenderableCellGridVideo.onVideoClick((RenderableCellGridVideo) this.target, (HashMap) this.argument, v);
                break;
            case 3:
                RenderableCellGridVideoDetails.onVideoClick((RenderableCellGridVideoDetails) this.target, (HashMap) this.argument, v);
                break;
            case 4:
                RenderableEmptyCategoryView.onButtonClick((RenderableEmptyCategoryView) this.target, (HashMap) this.argument, v);
                break;
            case 5:
                RenderableSubscriptionCard.onCardClick((RenderableSubscriptionCard) this.target, (HashMap) this.argument, v);
                break;
            case 6:
                TopSnackBar.onActionClick((TopSnackBar) this.target, (View.OnClickListener) this.argument, v);
                break;
            default:
                Utils.onRefreshFailedClicked((ViewGroup) this.target, (Runnable) this.argument, v);
                break;
        }
    }
}
