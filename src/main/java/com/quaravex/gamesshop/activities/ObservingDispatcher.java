/*
 * Wraps nine different observers behind the single Observing interface. Each constructor records
 * one receiver and a kind. onUpdate casts the changed value to the type that receiver expects, a
 * String, HashMap or Boolean, before calling it. Kinds 3 and 4 call instance methods on the
 * receiver directly; the other kinds pass the receiver into static handlers.
 */
package com.quaravex.gamesshop.activities;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.managers.ApplicationManager;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.RenderableActivity;
import com.quaravex.nitro.templates.RenderableBottomNavigationView;
import com.quaravex.nitro.templates.RenderableCellCheckbox;

import java.util.HashMap;

public final class ObservingDispatcher implements Observing {

    /**
     * Set only by the constructors, one value from 0 to 8 per receiver type.
     */
    public final int kind;
    public final Object target;

    public ObservingDispatcher(RenderableGamesDetailsActivity activity) { kind = 0; target = activity; }
    public ObservingDispatcher(ApplicationManager manager) { kind = 1; target = manager; }
    public ObservingDispatcher(SettingsManager manager) { kind = 2; target = manager; }
    public ObservingDispatcher(UserManager manager) { kind = 3; target = manager; }
    public ObservingDispatcher(Library.ActionCallback callback) { kind = 4; target = callback; }
    public ObservingDispatcher(UserManager.LoginCallback callback) { kind = 5; target = callback; }
    public ObservingDispatcher(RenderableActivity activity) { kind = 6; target = activity; }
    public ObservingDispatcher(RenderableBottomNavigationView view) { kind = 7; target = view; }
    public ObservingDispatcher(RenderableCellCheckbox checkbox) { kind = 8; target = checkbox; }

    @Override
    public void onUpdate(Object value) {
        // Kind 8, set by the checkbox constructor, has no case of its own and is served by
        // default.
        switch (kind) {
            case 0: RenderableGamesDetailsActivity.forwardShareText((RenderableGamesDetailsActivity)target, (String) value); break;
            case 1: ApplicationManager.refreshOneClickFlow((ApplicationManager)target, (HashMap) value); break;
            case 2: SettingsManager.accessTokenChanged((SettingsManager)target, (String) value); break;
            case 3: ((UserManager)target).onSignedInChanged((Boolean)value); break;
            case 4: ((Library.ActionCallback)target).onActionFinished((Boolean)value); break;
            case 5: UserManager.handleAutoVerifyResult((UserManager.LoginCallback)target, (HashMap) value); break;
            case 6: RenderableActivity.forwardLoginStateChanged((RenderableActivity)target, (Boolean)value); break;
            case 7: RenderableBottomNavigationView.postVisibilityChanged((RenderableBottomNavigationView)target, (Boolean)value); break;
            default: RenderableCellCheckbox.updateCheckState((RenderableCellCheckbox)target, (Boolean)value); break;
        }
    }
}
