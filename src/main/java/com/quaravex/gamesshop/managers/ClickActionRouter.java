/*
 * Routes a click from the Library's click listener to one of five static handlers, chosen by the
 * mode set at construction. Modes 0 and 1 go to GamesApplicationManager, and the rest go to
 * ApplicationManager. All six arguments pass through unchanged. The five preset instances cover
 * modes 0 to 4 and can be shared, because they hold no state other than mode.
 */
package com.quaravex.gamesshop.managers;

import android.content.Context;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.managers.ApplicationManager;

import java.util.HashMap;

public final class ClickActionRouter implements Library.OnClickListener {
    public static final ClickActionRouter primaryRoute = new ClickActionRouter(0);

    public static final ClickActionRouter secondaryRoute = new ClickActionRouter(1);

    public static final ClickActionRouter tertiaryRoute = new ClickActionRouter(2);

    public static final ClickActionRouter quaternaryRoute = new ClickActionRouter(3);

    public static final ClickActionRouter fallbackRoute = new ClickActionRouter(4);

    /**
     * Values other than 0 to 3 all take the default branch. fallbackRoute, with mode 4, therefore
     * opens a popup with data, and so would any other number.
     */
    public final int mode;

    public ClickActionRouter(int id) {
        mode = id;
    }

    @Override
    public void onClick(Context context, String action, View view, HashMap data, Library.ClickCallback callback, String key) {
        // For example, tertiaryRoute (mode 2) hands the click to ApplicationManager.openUrlClick.
        switch (mode) {
            case 0:
                GamesApplicationManager.onPersonalisationToggle(context, action, view, data, callback, key);
                break;
            case 1:
                GamesApplicationManager.onPushOptInBannerDismissed(context, action, view, data, callback, key);
                break;
            case 2:
                ApplicationManager.openUrlClick(context, action, view, data, callback, key);
                break;
            case 3:
                ApplicationManager.sendPinToPhone(context, action, view, data, callback, key);
                break;
            default:
                ApplicationManager.showPopupWithDataClick(context, action, view, data, callback, key);
        }
    }
}
