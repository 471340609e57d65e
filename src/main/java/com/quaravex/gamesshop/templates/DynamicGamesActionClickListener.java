/*
 * Forwards every click on a view, with that view, to DynamicGamesAction.onActionClicked for the
 * held action. The switch has only a default branch, so the stored mode never changes the
 * behaviour.
 */
package com.quaravex.gamesshop.templates;

import android.view.View;

public final class DynamicGamesActionClickListener implements View.OnClickListener {
    public final DynamicGamesAction action;
    public final int mode;

    public DynamicGamesActionClickListener(DynamicGamesAction action2, int id) {
        mode = id;
        action = action2;
    }

    @Override
    public void onClick(View view) {
        switch(mode) {
            default:
                DynamicGamesAction.onActionClicked(action, view);
        }
    }
}
