/*
 * Runs the app against the server and checks push, reminders and analytics end to end. A push
 * message is handed straight to the messaging service, and its notification's saved intent is
 * started as a tap; the popup named by popupKey must then appear. A "Not now" on the new offer
 * popup must schedule an alarm that carries a reminder notification. The analytics checks read
 * GTM's data layer through gtm, varying the served analytics configuration and the user's opt-in,
 * and they wait through awaitGtmEvent and optIn because events arrive asynchronously. The last
 * test checks that unticking notifications asks for confirmation before the server's user data
 * changes.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.tagmanager.TagManager;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.receivers.NotificationReceiver;
import com.quaravex.nitro.templates.RenderableCellCheckbox;
import com.quaravex.nitro.tools.NotificationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import evtetra.nitro.analytics.notification.MultiClientMessagingService;
import stubs.server.BackendServer;

/**
 * Job: push notifications and analytics — a push message with a popup key opens that popup on the home screen;
 * published events reach an analytics client (GTM's data layer) only while analytics is on, the user is opted in
 * and the client is enabled.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAndAnalyticsTest {

    /**
     * Compared with the data layer's "event" key, which the checks read as the most recently
     * pushed event.
     */
    private static final String MORE_BUTTON_EVENT = "Homepage - More Button Clicked";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        AppRun.installKeyStore();
        // the device's id, which the analytics super properties carry
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "4f3a9c21d07be865");
        server = AppRun.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppRun.endProcess();
    }

    @Test
    public void pushWithAPopupKeyOpensThatPopupOnTheHomeScreen() throws Exception {
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(1000);
        RemoteMessage message = new RemoteMessage.Builder("gamesshop@fcm.googleapis.com")
                .addData("title", "New games").addData("body", "Play them now").addData("popupKey", "subscriptionPopup").build();
        // Calls onMessageReceived directly on a service built by Robolectric, as if the message
        // had come from Firebase.
        Robolectric.setupService(MultiClientMessagingService.class).onMessageReceived(message);

        // the user taps the notification
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NotificationUtils.NOTIFICATION_ID_PUSH);
        assertNotNull("no notification", notification);
        // Starting the intent saved in the notification's PendingIntent plays the user's tap on
        // the notification.
        Activity screen = AppRun.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(screen instanceof MainActivity);
        AppRun.awaitDialog("Subscribe to play");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup != null && popup.isShowing());
        assertTrue(AppRun.texts(popup).contains("Subscribe to play"));
    }

    @Test
    public void notNowOnTheNewOfferPopupSchedulesItsReminder() throws Exception {
        // Set before launch so the served client configuration asks for the new offer popup at
        // startup.
        server.setClientConfiguration("showNewOfferPopup", new JsonPrimitive(true));
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.awaitDialog("Not now");
        Dialog popup = ShadowDialog.getLatestDialog();
        AppRun.textView(popup.getWindow().getDecorView(), "Not now").performClick();
        AppRun.settle(500);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Reads the Notification extra from the intent inside the PendingIntent of the next
        // scheduled alarm.
        Notification reminder = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent()
                .getParcelableExtra(NotificationReceiver.NOTIFICATION);
        assertEquals("New offer", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void optedOutUserPublishesNothing() throws Exception {
        // Analytics and the GTM client are both on, so the user's opt-in is the only switch this
        // test turns.
        server.setClientConfiguration("analytics", JsonParser.parseString("{\"enabled\": true, \"GTM\": {\"enabled\": true}}"));
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(1000);

        NitroApplication.getInstance().getSettingsManager().storeSendAnalyticsKey(false);
        clickSeeAll(home);
        AppRun.settle(1000);
        // The fixed settle gives a blocked event time to arrive before the check.
        assertNotEquals(MORE_BUTTON_EVENT, lastGtmEvent());

        optIn();
        clickSeeAll(home);
        // Once the user is opted in, the same click must make the "See all" event the latest one
        // in the data layer within the wait.
        assertEquals(MORE_BUTTON_EVENT, awaitGtmEvent(MORE_BUTTON_EVENT));
    }

    @Test
    public void disabledClientGetsNothing() throws Exception {
        // Here the user is never opted in, and GTM is disabled in the served configuration.
        server.setClientConfiguration("analytics", JsonParser.parseString("{\"enabled\": true, \"GTM\": {\"enabled\": false}}"));
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(1000);

        clickSeeAll(home);
        AppRun.settle(1000);
        assertNotEquals(MORE_BUTTON_EVENT, lastGtmEvent());
    }

    @Test
    public void turningShareUsageDataOffReachesTheGtmDataLayer() throws Exception {
        server.setClientConfiguration("analytics", JsonParser.parseString("{\"enabled\": true, \"GTM\": {\"enabled\": true}}"));
        AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(1000);
        // what the settings row "Share usage data" calls when turned on, then off
        NitroApplication.getInstance().getSettingsManager().storeSendAnalyticsKey(true);
        // The flag reaches the data layer asynchronously, hence the wait before each assertion.
        AppRun.settleUntil(() -> Boolean.TRUE.equals(gtm("analyticsEnabled")), 20000);
        assertEquals(true, gtm("analyticsEnabled"));

        NitroApplication.getInstance().getSettingsManager().storeSendAnalyticsKey(false);
        AppRun.settleUntil(() -> Boolean.FALSE.equals(gtm("analyticsEnabled")), 20000);
        assertEquals(false, gtm("analyticsEnabled"));
    }

    @Test
    public void theServedConfigurationsClientsGetTheAppsEvents() throws Exception {
        // No analytics configuration is set here, so the server's own configuration decides which
        // clients start.
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(1000);
        // the user shares usage data (the settings' "Share usage data")
        optIn();

        clickSeeAll(home);
        assertEquals(MORE_BUTTON_EVENT, awaitGtmEvent(MORE_BUTTON_EVENT));
        // CleverTap started with the served account
        assertNotNull(com.clevertap.android.sdk.CleverTapAPI.getGlobalInstance(RuntimeEnvironment.getApplication(), "TEST-GAMESSHOP"));
        assertTrue(home instanceof MainActivity && !home.isFinishing());
    }

    @Test
    public void untickingNotificationsInSettingsAsksFirstThenTellsTheServer() throws Exception {
        // The user data starts as "true", so the settings checkbox opens ticked.
        server.putUserData("34600000001", "pushNotificationOption", "true");
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        Activity settings = AppRun.openFromDrawer(home, "Settings");
        AppRun.texts(settings); // lays the list out
        // The row is picked by the "settingKey" in its cell data, not by its label.
        RenderableCellCheckbox row = AppRun.findAll(settings.getWindow().getDecorView(), RenderableCellCheckbox.class, new ArrayList<>())
                .stream().filter(cell -> "pushNotificationOption".equals(cell.mData.get("settingKey"))).findFirst().get();
        assertTrue(row.mCheckBox.isChecked());
        row.mCheckBox.performClick();
        AppRun.awaitDialog("Turn off notifications");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(AppRun.texts(popup).contains("Turn off notifications"));
        // While the confirmation shows, the server still holds "true": nothing is sent before the
        // user confirms.
        assertEquals("true", server.userData("34600000001", "pushNotificationOption"));
        AppRun.tap(popup.getWindow().getDecorView(), "Turn off");
        AppRun.settleUntil(() -> "false".equals(server.userData("34600000001", "pushNotificationOption")), 20000);
        assertEquals("false", server.userData("34600000001", "pushNotificationOption"));
    }

    /**
     * Reads one key from GTM's data layer, or null if that key was never pushed.
     */
    private static Object gtm(String key) {
        return TagManager.getInstance(RuntimeEnvironment.getApplication()).getDataLayer().get(key);
    }

    private static Object lastGtmEvent() {
        return gtm("event");
    }

    /** Events reach the data layer from their own threads, in no promised order: waits for the one expected. */
    private static Object awaitGtmEvent(String event) throws InterruptedException {
        AppRun.settleUntil(() -> event.equals(lastGtmEvent()), 20000);
        return lastGtmEvent();
    }

    /** The user shares usage data; the opt-in publishes its own event, which may reach the data layer late. */
    private static void optIn() throws InterruptedException {
        NitroApplication.getInstance().getSettingsManager().storeSendAnalyticsKey(true);
        // Waiting for the opt-in's own "Opt-in" value keeps that event from arriving later and
        // being mistaken for the event a test checks next.
        AppRun.settleUntil(() -> "Opt-in".equals(gtm("Event Value")), 20000);
    }

    private static void clickSeeAll(Activity home) throws InterruptedException {
        // the home screen's lists, with their "See all", come from the server
        AppRun.settleUntil(() -> AppRun.texts(home).contains("See all"), 60000);
        android.view.View seeAll = AppRun.textView(home.getWindow().getDecorView(), "See all");
        // The failure message lists the home screen's texts.
        assertNotNull("no See all on " + home.getClass().getSimpleName() + ": " + AppRun.texts(home), seeAll);
        seeAll.performClick();
    }
}
