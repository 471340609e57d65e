/*
 * Checks the app's session handling against a stub backend that is started for each test. Each
 * test lets the app sign in, then changes the server's state mid-run or before launch. It then
 * reads the outcome back from NitroApplication's settings manager, the shown dialog, or the
 * server's device list. Two tests differ only in how the server treats the next token renewal
 * before the wallet screen is opened. The last test registers fake caller packages with chosen
 * signatures in Robolectric's package manager. It then launches WrapperDataRequestActivity as each
 * caller and reads the result it finishes with.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.wrapper.WrapperDataRequestActivity;
import com.quaravex.nitro.NitroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

/**
 * Session rules: a 401 refreshes the user token and retries; a refused refresh signs out; the device limit's 403 shows
 * its popup; a calling app with an unknown signing certificate gets nothing, one signed like this app gets the token.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** The user that auto-login signs in (config.json networkMsisdn). */
    private static final String USER = "34600000001";

    /**
     * A fresh server for each test, so expired tokens, ended sessions or added devices from one
     * test never reach another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        // The key store goes in before the server starts, and both happen before any test launches
        // the app.
        server = AppRun.startServer();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server before ending the app process; JUnit runs both even when the test
        // failed.
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallRetried() throws Exception {
        // Changed before launch, so auto-login signs in a different number than USER; the wallet
        // assertion shows that this user owns no games.
        server.setNetworkMsisdn("34600000002");
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        // The token is captured before expiry so it can be compared with the renewed one.
        String token = NitroApplication.getInstance().getSettingsManager().accessToken.value();
        // Tokens are expired only after the home screen has settled, so the wallet screen's call
        // is the one that meets the expired token.
        server.expireTokens();
        Activity wallet = AppRun.openFromDrawer(home, "My wallet");
        AppRun.settle(3000);
        assertTrue(AppRun.texts(wallet).contains("You have no games yet"));
        // A different token that still starts with "U" means the app got a new user token rather
        // than falling back to the "C" client token seen when a refresh is refused.
        assertNotEquals(token, NitroApplication.getInstance().getSettingsManager().accessToken.value());
        assertTrue(NitroApplication.getInstance().getSettingsManager().accessToken.value().startsWith("U"));
        assertTrue(NitroApplication.getInstance().getSettingsManager().signedIn.value());
    }

    @Test
    public void aRefusedRefreshSignsOut() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        assertTrue(NitroApplication.getInstance().getSettingsManager().signedIn.value());
        // Unlike expireTokens, the next refresh is refused, so the wallet call ends in sign-out.
        server.endSessions();
        AppRun.openFromDrawer(home, "My wallet");
        AppRun.settle(3000);
        assertFalse(NitroApplication.getInstance().getSettingsManager().signedIn.value());
        // back to a client token
        assertTrue(NitroApplication.getInstance().getSettingsManager().accessToken.value().startsWith("C"));
    }

    @Test
    public void aDeviceOverTheLimitShowsTheDeviceLimitPopup() throws Exception {
        for (int i = 1; i <= 3; i++) {
            // Three other devices are registered under USER before launch, so the app's own device
            // is the one over the limit.
            server.addDevice(USER, "other-phone-" + i);
        }
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.awaitDialog("Too many devices");
        assertTrue(AppRun.texts(ShadowDialog.getLatestDialog()).contains("Too many devices"));
        // Still exactly three devices, so the device that was turned away was not added to the
        // server's list.
        assertEquals(3, server.devices(USER).size());
    }

    @Test
    public void aCallerWithAnUnknownSignatureIsRefusedOneSignedLikeThisAppIsAnswered() throws Exception {
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        // The app's own signature; its bytes only need to differ from the unknown caller's.
        Signature own = new Signature(new byte[]{1, 2, 3, 4});
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Sets the signature on the app's own package entry, so there is something for a caller's
        // signature to match.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).signatures = new Signature[]{own};

        Activity unknown = callWrapper("com.example.unknown", new Signature(new byte[]{9, 9, 9, 9}));
        // An unknown caller gets RESULT_CANCELED and an intent with no "result" extra; the
        // activity still finishes.
        assertTrue(unknown.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unknown).getResultCode());
        assertFalse(shadowOf(unknown).getResultIntent().hasExtra("result"));

        // This caller is given the same Signature object as the app, so it passes and receives the
        // current access token.
        Activity sibling = callWrapper("com.example.sibling", own);
        assertTrue(sibling.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sibling).getResultCode());
        Intent answer = shadowOf(sibling).getResultIntent();
        assertEquals(NitroApplication.getInstance().getSettingsManager().accessToken.value(), answer.getStringExtra("result"));
        // and the user's subscriptions from the server
        assertTrue(answer.getStringExtra("extraData").contains("\"subscriptionTypeId\":\"2001\""));
    }

    /** Starts the data request activity as the installed app with this package name and certificate would. */
    private static Activity callWrapper(String packageName, Signature signature) throws InterruptedException {
        PackageInfo caller = new PackageInfo();
        caller.packageName = packageName;
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = packageName;
        caller.signatures = new Signature[]{signature};
        // Registering the caller as an installed package makes its signatures readable by package
        // name.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(caller);
        ActivityController<WrapperDataRequestActivity> controller = Robolectric.buildActivity(WrapperDataRequestActivity.class);
        // The calling package is set on the activity before setup() runs its create, start and
        // resume.
        shadowOf(controller.get()).setCallingPackage(packageName);
        controller.setup();
        // Gives the activity time to answer before its result code and intent are read.
        AppRun.settle(2000);
        return controller.get();
    }
}
