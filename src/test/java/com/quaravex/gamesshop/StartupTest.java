/*
 * Drives the app's launch flow with Robolectric, either against the stub backend or with none
 * running. It follows each started activity to where the flow ends: MainActivity,
 * NetworkErrorActivity, or an AlertDialog shown by the splash screen when the server publishes a
 * release. Every test installs the key store first and ends the app process afterwards. Each test
 * that starts a server stops it in a finally block. The release tests vary whether the release is
 * forced and how it is offered. They check the dialog's title and whether it can be cancelled, the
 * intent its positive button starts, and whether the splash finishes.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonPrimitive;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.NetworkErrorActivity;
import com.quaravex.gamesshop.activities.SplashActivity;
import com.quaravex.nitro.NitroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import co.uk.infomedia.humley.orangejuegos.R;
import stubs.server.BackendServer;

/**
 * Job: start-up — the splash flow against the backend ends on the home screen; without a backend, on the error screen;
 * with a newer release on the backend, at the update dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The app's package name, used as the release id given to publishAppRelease and inside the
     * expected download and store URIs.
     */
    private static final String APP = "co.uk.infomedia.humley.orangejuegos";

    @Before
    public void setUp() {
        AppRun.installKeyStore();
    }

    @After
    public void tearDown() throws Exception {
        AppRun.endProcess();
    }

    @Test
    public void launcherRunsTheSplashFlowToTheHomeScreen() throws Exception {
        // The launcher entry is checked before any server runs; it must resolve to SplashActivity.
        assertEquals(SplashActivity.class.getName(), AppRun.launcherIntent().getComponent().getClassName());
        BackendServer server = AppRun.startServer();
        try {
            Activity home = AppRun.runUntil(MainActivity.class, 20000);
            // The failure message names the activity actually reached.
            assertTrue("reached " + home.getClass().getSimpleName(), home instanceof MainActivity);
            AppRun.settle(2000);
            // the home structure's sections are rendered from the server, each with its "see all" link
            assertTrue(AppRun.texts(home).stream().filter("See all"::equals).count() >= 2);
            // the auto-login on the mobile network signed the user in with a user token
            assertTrue(NitroApplication.getInstance().getSettingsManager().signedIn.value());
        } finally {
            server.stop();
        }
    }

    @Test
    public void leavingTheAppDuringTheSplashDelayAndComingBackReachesTheHomeScreen() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            // Robolectric's setup() runs create, start and resume on the splash.
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, AppRun.launcherIntent()).setup();
            // the splash's calls are done: it waits its delay before entering the app
            AppRun.settleUntil(() -> ReflectionHelpers.getField(splash.get(), "mPauseHandler") != null, 20000);
            // Pausing and stopping once the splash has its mPauseHandler stands in for leaving the
            // app during the delay; start and resume below bring it back.
            splash.pause().stop();
            AppRun.settle(1500);
            splash.start().resume();
            // nextActivity may return null, so the comparison uses null instead of dereferencing
            // it.
            Intent next = AppRun.nextActivity(splash.get(), 20000);
            assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheBackendTheNetworkErrorScreenShows() throws Exception {
        // No server is started, so the flow must end on the error screen.
        Activity screen = AppRun.runUntil(NetworkErrorActivity.class, 20000);
        assertEquals(NetworkErrorActivity.class, screen.getClass());
        assertTrue(AppRun.texts(screen).contains("No connection to the server."));
    }

    @Test
    public void tryAgainWithTheBackendBackReachesTheHomeScreen() throws Exception {
        Activity screen = AppRun.runUntil(NetworkErrorActivity.class, 20000);
        assertEquals(NetworkErrorActivity.class, screen.getClass());
        // The server starts only after the error screen is up, so the retry is the first request
        // that can reach it.
        BackendServer server = AppRun.startServer();
        try {
            screen.findViewById(R.id.networkErrorActivity_tryAgainButton).performClick();
            // Tapping Try again finishes the error screen itself.
            assertTrue(screen.isFinishing());
            Activity activity = screen;
            // Follows each next started activity until MainActivity or until none is started
            // within the limit; the assertion then reports the last one reached.
            for (Intent next; !(activity instanceof MainActivity) && (next = AppRun.nextActivity(activity, 20000)) != null; ) {
                activity = AppRun.start(next);
            }
            assertEquals(MainActivity.class, activity.getClass());
        } finally {
            server.stop();
        }
    }

    @Test
    public void newerVersionShowsTheUpdateDialog() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            // The last argument says whether the release is forced; this test passes false and the
            // forced test passes true.
            server.publishAppRelease(APP, 3229, false);
            Activity splash = AppRun.start(AppRun.launcherIntent());
            AlertDialog dialog = updateDialog();
            assertEquals("Update available", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            // An optional update can be cancelled, and the splash stays open while the dialog
            // shows.
            assertTrue(shadowOf(dialog).isCancelable());
            assertFalse(splash.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void cancellingAForcedUpdateClosesTheApp() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            server.publishAppRelease(APP, 3229, true);
            Activity splash = AppRun.start(AppRun.launcherIntent());
            AlertDialog dialog = updateDialog();
            assertEquals("Update required", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            // A forced update cannot be cancelled, and its negative button finishes the splash
            // instead of letting the flow continue.
            assertFalse(shadowOf(dialog).isCancelable());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.settle(200);
            assertTrue(splash.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aReleaseOfferedAsALinkOpensTheLink() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            // With the "link" offering, the positive button opens the release's download path on
            // the local server.
            server.publishAppRelease(APP, 3229, false, "link");
            Activity splash = AppRun.start(AppRun.launcherIntent());
            updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle(200);
            Intent opened = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            // The expected URI is built from PORT and has the form /download/app/ followed by
            // package, a hyphen, the version and ".apk".
            assertEquals("http://127.0.0.1:" + AppRun.PORT + "/download/app/" + APP + "-3229.apk", opened.getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void decliningAnOptionalUpdateLoadsWhatHomeNeeds() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            server.publishAppRelease(APP, 3229, false);
            Activity screen = AppRun.start(AppRun.launcherIntent());
            updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // Declining lets the splash flow continue; each started activity is launched in turn
            // until the home screen is reached.
            while (!(screen instanceof MainActivity)) {
                screen = AppRun.start(AppRun.nextActivity(screen, 20000));
            }
            AppRun.settle(2000);
            // the server's translations and subscription types, as on the path without an update
            assertTrue(AppRun.texts(screen).contains("See all"));
            // Subscription types are stored after declining, as they are when no update is
            // offered.
            assertFalse(NitroApplication.getInstance().getSettingsManager().subscriptionTypes.value().isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aReleaseOfferedInTheStoreOpensTheStore() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            // With "appStore", the positive button opens the store's details page for APP, and the
            // splash finishes.
            server.publishAppRelease(APP, 3229, false, "appStore");
            Activity splash = AppRun.start(AppRun.launcherIntent());
            updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle(200);
            Intent opened = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("market://details?id=" + APP, opened.getDataString());
            assertTrue(splash.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theNewOfferPopupShowsOnTheHomeScreen() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            // Set before launch so the home screen sees the flag on its first load.
            server.setClientConfiguration("showNewOfferPopup", new JsonPrimitive(true));
            Activity home = AppRun.runUntil(MainActivity.class, 20000);
            AppRun.settle(1000);
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup != null && popup.isShowing());
            assertTrue(AppRun.texts(popup).contains("New offer"));
            Context shownOn = popup.getContext();
            // The dialog's context can be a wrapper, so base contexts are unwrapped until an
            // Activity is found, which must be the home activity itself.
            while (!(shownOn instanceof Activity)) {
                shownOn = ((ContextWrapper) shownOn).getBaseContext();
            }
            assertEquals(home, shownOn);
        } finally {
            server.stop();
        }
    }

    /** Waits for the splash flow to show its dialog. */
    private static AlertDialog updateDialog() throws InterruptedException {
        // Polls up to 200 times with settle(50) in between and stops early once the latest dialog
        // is an AlertDialog; if none is showing, the assertion fails with "no update dialog".
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            AppRun.settle(50);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no update dialog", dialog instanceof AlertDialog && dialog.isShowing());
        return (AlertDialog) dialog;
    }
}
