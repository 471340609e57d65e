package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.managers.UserManager;
import com.quaravex.nitro.templates.RenderableCellCheckbox;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

/** Rules of settings and popups: a popup's timesToShow, a toggle made offline replayed online, the terms popup, a toggle's stored state. */
@RunWith(RobolectricTestRunner.class)
public class SettingsRulesTest {

    /** The user that auto-login signs in; he has accepted terms version 1, the current one (android-config). */
    private static final String USER = "34600000001";
    private static final String TERMS_KEY = "termsAndConditionsAcceptedVersion";
    private static final String TERMS_TITLE = "New terms and conditions";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        server = AppRun.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void aPopupShowsNoMoreThanItsTimesToShow() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(1000);
        // the server's newOfferPopup may show twice (timesToShow 2, nextTimeToShow 0 hours)
        for (int i = 0; i < 3; i++) {
            NitroApplication.getInstance().getUserManager().showPopup(home, "newOfferPopup", true, (UserManager.PopupClickCallback) null);
            AppRun.settle(300);
        }
        assertEquals(2, shown("New offer"));
    }

    @Test
    public void aToggleMadeOfflineReachesTheServerWhenBackOnline() throws Exception {
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(1000);
        server.stop();
        // the push notifications box unticked while offline: kept as a pending change
        Utils.invokeAppProtocolClickMethod("app://storePendingPushNotificationOption", null, null, false);
        assertEquals(Boolean.FALSE, NitroApplication.getInstance().getSettingsManager().pendingChanges.value().get("pushNotificationOption"));
        assertNull(server.userData(USER, "pushNotificationOption"));

        // the next start, online again, sends it
        server.start(AppRun.PORT);
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settleUntil(() -> "false".equals(server.userData(USER, "pushNotificationOption"))
                && NitroApplication.getInstance().getSettingsManager().pendingChanges.value() == null, 20000);
        assertEquals("false", server.userData(USER, "pushNotificationOption"));
        assertNull(NitroApplication.getInstance().getSettingsManager().pendingChanges.value());
    }

    @Test
    public void theTermsPopupShowsOnlyWhenTheAcceptedVersionIsOlder() throws Exception {
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        assertEquals(0, shown(TERMS_TITLE));

        // an older accepted version: the popup shows, and accepting stores the current version on the server
        server.putUserData(USER, TERMS_KEY, "0");
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settleUntil(() -> shown(TERMS_TITLE) == 1, 20000);
        assertEquals(1, shown(TERMS_TITLE));
        AppRun.textView(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Accept").performClick();
        AppRun.settleUntil(() -> "1".equals(server.userData(USER, TERMS_KEY)), 20000);
        assertEquals("1", server.userData(USER, TERMS_KEY));
    }

    @Test
    public void aReopenedSettingsScreenShowsTheStoredToggleAndItsTapSendsTheOpposite() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(1000);
        SettingsManager settings = NitroApplication.getInstance().getSettingsManager();
        assertFalse(settings.sendAnalyticsReports.value());
        Activity screen = AppRun.openFromDrawer(home, "Settings");
        // the autoplay options, served without a button text, show no empty button
        assertEquals(View.GONE, screen.findViewById(com.quaravex.nitro.R.id.button_positive).getVisibility());
        box(screen, "sendAnalyticsReports").performClick();
        AppRun.settle(1000);
        assertTrue(settings.sendAnalyticsReports.value());

        // the reopened screen shows the box on; its tap turns sharing off
        screen.finish();
        screen = AppRun.openFromDrawer(home, "Settings");
        CompoundButton box = box(screen, "sendAnalyticsReports");
        assertTrue(box.isChecked());
        box.performClick();
        AppRun.settle(1000);
        assertFalse(settings.sendAnalyticsReports.value());
    }

    /** The check box of the settings row for this setting. */
    private static CompoundButton box(Activity screen, String settingKey) {
        AppRun.texts(screen); // lays the list out
        List<RenderableCellCheckbox> rows = new ArrayList<>();
        AppRun.findAll(screen.getWindow().getDecorView(), RenderableCellCheckbox.class, rows);
        return rows.stream().filter(row -> settingKey.equals(row.mData.get("settingKey"))).findFirst().get().mCheckBox;
    }

    /** How many dialogs with this text have been shown. */
    private static long shown(String text) {
        return ShadowDialog.getShownDialogs().stream().filter((Dialog d) -> AppRun.texts(d).contains(text)).count();
    }
}
