package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.managers.SettingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import co.uk.infomedia.humley.orangejuegos.R;
import stubs.server.BackendServer;

/** Job: login by phone number and PIN (client config autoVerify) from the login menu item; a wrong PIN is refused, an invalid number keeps the popup with its error. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String USER = "34600000002";
    private static final String USER_UUID = "a1b2c3d4-0002";

    private BackendServer server;
    private Activity home;
    private Dialog login;

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        server = AppRun.startServer();
        // no user on the "mobile network": auto-login signs nobody in; the client config asks for PIN login
        server.setNetworkMsisdn(null);
        server.setClientConfiguration("autoVerify", new com.google.gson.JsonPrimitive(true));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void pinLoginFromTheLoginMenuItemSignsInOnHome() throws Exception {
        Activity home = openVerifyPopup();
        enterPin(server.lastPin(USER));
        // no login popup stays over home
        AppRun.settleUntil(() -> !login.isShowing(), 5000);
        assertFalse(login.isShowing());
        SettingsManager settings = NitroApplication.getInstance().getSettingsManager();
        assertTrue(settings.signedIn.value());
        assertTrue(settings.accessToken.value().startsWith("U"));
        // the signed-in user's data loaded from the server
        assertEquals(USER_UUID, settings.userUuid.value());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aWrongPinIsRefused() throws Exception {
        openVerifyPopup();
        String wrong = "1111".equals(server.lastPin(USER)) ? "2222" : "1111";
        enterPin(wrong);
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog()).contains("The PIN is not valid."));
        assertFalse(NitroApplication.getInstance().getSettingsManager().signedIn.value());
        assertTrue(NitroApplication.getInstance().getSettingsManager().accessToken.value().startsWith("C"));
    }

    @Test
    public void anInvalidNumberKeepsTheLoginPopupWithItsError() throws Exception {
        Dialog login = openLoginPopup();
        ((EditText) find(login.getWindow().getDecorView(), EditText.class, null)).setText("12");
        find(login.getWindow().getDecorView(), TextView.class, "Send PIN").performClick();
        AppRun.settle(1000);
        assertTrue(login.isShowing());
        assertTrue(AppRun.texts(login).contains("Enter a valid phone number."));
    }

    /** From the launcher to home, then the login menu item, the phone number and "Send PIN": the PIN popup shows. */
    private Activity openVerifyPopup() throws Exception {
        Dialog login = openLoginPopup();
        ((EditText) find(login.getWindow().getDecorView(), EditText.class, null)).setText(USER);
        find(login.getWindow().getDecorView(), TextView.class, "Send PIN").performClick();
        AppRun.settle(3000);
        return home;
    }

    /** From the launcher to home, then a tap on the toolbar's login item: the login popup shows. */
    private Dialog openLoginPopup() throws Exception {
        home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        assertFalse(NitroApplication.getInstance().getSettingsManager().signedIn.value());
        AppRun.tapMenuItem(home, R.id.navigation_menu_item_login);
        AppRun.settle(3000);
        login = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(login).contains("Sign in"));
        return login;
    }

    private void enterPin(String pin) throws InterruptedException {
        View verify = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) find(verify, EditText.class, null)).setText(pin);
        find(verify, TextView.class, "Verify").performClick();
        AppRun.settle(4000);
    }

    /** The first shown view of the type (with this text, if given). */
    private static View find(View root, Class<?> type, String text) {
        for (View v : shown(root, type, new ArrayList<>())) {
            if (text == null || text.contentEquals(((TextView) v).getText())) {
                return v;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text + " on the screen");
    }

    /** The shown views of the type, in layout order. */
    private static List<View> shown(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view) && view.isShown()) {
            into.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }
}
