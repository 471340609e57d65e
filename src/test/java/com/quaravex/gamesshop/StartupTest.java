package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.NetworkErrorActivity;
import com.quaravex.gamesshop.activities.SplashActivity;
import com.quaravex.nitro.NitroApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackendServer;

/** Job: start-up — the splash flow against the backend ends on the home screen; without a backend, on the error screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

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
        assertEquals(SplashActivity.class.getName(), AppRun.launcherIntent().getComponent().getClassName());
        BackendServer server = AppRun.startServer();
        try {
            Activity home = AppRun.runUntil(MainActivity.class, 20000);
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
    public void withoutTheBackendTheNetworkErrorScreenShows() throws Exception {
        Activity screen = AppRun.runUntil(NetworkErrorActivity.class, 20000);
        assertEquals(NetworkErrorActivity.class, screen.getClass());
        assertTrue(AppRun.texts(screen).contains("No connection to the server."));
    }
}
