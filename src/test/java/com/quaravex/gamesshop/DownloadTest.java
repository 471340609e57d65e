/*
 * Tests the game download path under Robolectric against a stub server. A test opens the details
 * screen of an owned game, taps its action button, and lets run() pump the main looper while doing
 * the system's part for the download service, then compares the saved file byte for byte with the
 * server's APK. Install is simulated by adding a package to the shadow package manager and sending
 * the package-added broadcast. Other tests set the server's file rate so a download can be
 * cancelled or paused midway, or give the package manager a certificate read from the APK so the
 * installer's allow-list refuses it.
 */
package com.quaravex.gamesshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.quaravex.gamesshop.activities.MainActivity;
import com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity;
import com.quaravex.nitro.ArticleState;
import com.quaravex.nitro.Library;
import com.quaravex.nitro.download.DownloadForegroundService;
import com.quaravex.nitro.managers.ApplicationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import installer.InstallError;
import installer.InstallSession;
import installer.InstallerManager;

import player.ArticleStateCodes;
import stubs.server.BackendServer;

/** Job: game downloads — an owned game's APK comes from the server through the download service; package broadcasts track it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Space Rally, which the auto-login user (config.json networkMsisdn) owns; its APK is stubs/server/data/files/1001.apk. */
    private static final String GAME_ID = "1001";
    /**
     * The name the tests install and announce, and the one archiveInfo reports.
     */
    private static final String PACKAGE = "com.example.games.spacerally";

    private BackendServer server;
    /**
     * Null until the first start intent arrives, and again after a service that stopped itself is
     * destroyed.
     */
    private ServiceController<DownloadForegroundService> service;
    /**
     * Raised for each command, so every startCommand gets a new id.
     */
    private int startId;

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
    public void anOwnedGameIsDownloadedFromTheServerAndTrackedUntilInstalled() throws Exception {
        RenderableGamesDetailsActivity details = openOwnedGame();
        // Owned but not installed, the game offers Install.
        assertEquals("Install", button(details));

        tapAction(details);
        // runUntil gives up after about 20 s without failing; the assertions after it catch a
        // timeout.
        runUntil(() -> ArticleState.isDownloaded(state()));
        assertArrayEquals(serverApk(), Files.readAllBytes(downloadFile().toPath()));
        assertTrue(ArticleState.isDownloaded(state()));
        // a late tap on the download notification's Pause, with no download running, leaves it downloaded
        app().startService(DownloadForegroundService.getDownloadServiceIntent(app(), -1, 0L, DownloadForegroundService.PAUSE_SERVICE_ACTION));
        // run delivers the pause intent to the service before the state is read again.
        run(500);
        assertTrue(ArticleState.isDownloaded(state()));

        // the device's package installer adds the package and the system announces it
        PackageInfo installed = new PackageInfo();
        installed.packageName = PACKAGE;
        installed.setLongVersionCode(10); // as in the APK's manifest
        shadowOf(app().getPackageManager()).installPackage(installed);
        // The package: URI carries the name, which matches PACKAGE.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE)));
        run(500);
        assertTrue(ArticleState.checkCurrentState(state(), ArticleStateCodes.INSTALLED));
        assertEquals("Open", button(details));
    }

    @Test
    public void anInstalledGameOlderThanTheServersVersionOffersTheUpdateAndDownloadsIt() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = PACKAGE;
        installed.setLongVersionCode(9); // the server's versionCode is 10
        shadowOf(app().getPackageManager()).installPackage(installed);
        RenderableGamesDetailsActivity details = openOwnedGame();
        // With version 9 installed against the server's 10, the button offers Update.
        assertEquals("Update", button(details));

        tapAction(details);
        long size = serverApk().length;
        // Waits for the full length rather than a state; the bytes are compared next.
        runUntil(() -> downloadFile().length() == size);
        assertArrayEquals(serverApk(), Files.readAllBytes(downloadFile().toPath()));
    }

    @Test
    public void aDownloadCancelledMidwayLeavesNoFileAndTheGameInstallableAgain() throws Exception {
        RenderableGamesDetailsActivity details = openOwnedGame();
        // A limited file rate keeps the download running long enough to be cancelled midway.
        server.setFileRate(400);
        tapAction(details);
        runIntoTheDownload();
        assertTrue(ArticleState.checkCurrentState(state(), ArticleState.DOWNLOADING));

        details.mUninstallButton.performClick(); // shows "Cancel" while the game downloads
        // Gives the service time to stop and delete the partial file.
        run(2000);
        assertFalse(downloadFile().exists());
        assertFalse(ArticleState.checkCurrentState(state(), ArticleState.DOWNLOADING));
        assertEquals("Install", button(details));
    }

    @Test
    public void aPausedDownloadResumesFromWhereItStoppedWithARangeRequest() throws Exception {
        RenderableGamesDetailsActivity details = openOwnedGame();
        server.setFileRate(400);
        tapAction(details);
        runIntoTheDownload();
        tapAction(details); // pause
        run(1000);
        // The partial file's length, which must lie strictly between 0 and the full size, so the
        // pause fell midway.
        long kept = downloadFile().length();
        assertTrue(kept > 0 && kept < serverApk().length);
        assertTrue(ArticleState.isPaused(state()));

        // Rate 0 is set before resuming, so the rest of the file is not held back.
        server.setFileRate(0);
        tapAction(details); // resume
        runUntil(() -> ArticleState.isDownloaded(state()));
        // The newest request must ask from the kept offset on: with 400 bytes kept it reads
        // "1001.apk bytes=400-".
        assertEquals(GAME_ID + ".apk bytes=" + kept + "-", server.fileRequests().get(server.fileRequests().size() - 1));
        assertArrayEquals(serverApk(), Files.readAllBytes(downloadFile().toPath()));
        assertTrue(ArticleState.isDownloaded(state()));
    }

    @Test
    public void anAcceptedAppUpdateIsDownloadedAndNotInstalledWithoutAnAllowedCertificate() throws Exception {
        // The server offers a release of the app's own package, which the start-up screen shows as
        // an update dialog.
        server.publishAppRelease(app().getPackageName(), 3229, false);
        Activity splash = AppRun.start(AppRun.launcherIntent());
        // Polls up to 100 times, 50 ms apiece, for the update AlertDialog.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            run(50);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is named from the package name and release number, and is waited for until it
        // reaches 65536 bytes.
        runUntil(() -> new File(app().getExternalFilesDir(null), app().getPackageName() + "-3229.apk").length() == 65536);
        assertEquals(65536, new File(app().getExternalFilesDir(null), app().getPackageName() + "-3229.apk").length());
        // the installer refuses it (the allow-list is empty) and the app goes on to the home screen
        assertEquals(MainActivity.class.getName(), AppRun.nextActivity(splash, 20000).getComponent().getClassName());
    }

    @Test
    public void anApkWhoseCertificateIsNotAllowedIsNotHandedToTheInstaller() throws Exception {
        // A plain Activity is enough as the context for installApp.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The APK is written where a download would leave it, so installApp finds it without one.
        Files.createDirectories(downloadFile().getParentFile().toPath());
        Files.write(downloadFile().toPath(), serverApk());
        // the package manager's reading of the APK that the installer checks: its signing certificate, which the
        // app's allow-list (SignatureHashes.ALLOWED_SHA256) does not hold
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(
                new File(app().getCacheDir(), "install_check.apk").getPath(), archiveInfo(downloadFile()));

        HashMap<String, Object> game = new HashMap<>();
        game.put("id", GAME_ID);
        game.put("title", "Space Rally");
        // The listener records each outcome; checking right after the call needs exactly one
        // failure, with that message, to have been reported by then.
        List<String> results = new ArrayList<>();
        ApplicationManager.installApp(activity, game, new InstallerManager.InstallListener() {
            @Override
            public void onInstallSuccess(InstallSession session) {
                results.add("installed");
            }

            @Override
            public void onInstallFailed(InstallSession session, InstallError error) {
                results.add(error.message);
            }

            @Override
            public void onInstallCancelled(InstallSession session) {
                results.add("cancelled");
            }
        });
        assertEquals(Collections.singletonList("APK signature is not allowed"), results);
        // No started activity means the system installer was never launched.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anInstallThatTheSignatureCheckRefusesIsToldToTheUser() throws Exception {
        RenderableGamesDetailsActivity details = openOwnedGame();
        tapAction(details);
        runUntil(() -> ArticleState.isDownloaded(state()));
        assertTrue(ArticleState.isDownloaded(state()));
        // The refusing certificate is set only after the download, just before the install tap.
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(
                new File(app().getCacheDir(), "install_check.apk").getPath(), archiveInfo(downloadFile()));

        tapAction(details); // install
        run(500);
        assertEquals("Install failed", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Opens details straight from an intent whose "data" map holds only the id; settle gives the
     * screen time to load the rest from the server.
     */
    private RenderableGamesDetailsActivity openOwnedGame() throws Exception {
        Activity home = AppRun.runUntil(MainActivity.class, 20000);
        AppRun.settle(2000);
        HashMap<String, Object> data = new HashMap<>();
        data.put("id", GAME_ID);
        Activity details = AppRun.start(new Intent(home, RenderableGamesDetailsActivity.class).putExtra("data", data));
        AppRun.settle(3000);
        AppRun.texts(details);
        return (RenderableGamesDetailsActivity) details;
    }

    private static String button(RenderableGamesDetailsActivity details) {
        return details.mGameDynamicGamesAction.mActionButton.getText().toString();
    }

    private static void tapAction(RenderableGamesDetailsActivity details) {
        details.mGameDynamicGamesAction.mActionButton.performClick();
    }

    /** What the package manager reads from an APK: its signing certificate (a V1 signature, which the JDK verifies). */
    private static PackageInfo archiveInfo(File apk) throws java.io.IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        // Opened with verification on, so V1 signatures are checked as entries are read.
        try (JarFile jar = new JarFile(apk, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            jar.getInputStream(manifest).readAllBytes(); // an entry's certificates are known once it is read
            Certificate[] certificates = manifest.getCertificates();
            info.signatures = new Signature[]{new Signature(certificates[0].getEncoded())};
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new java.io.IOException(e);
        }
        return info;
    }

    /**
     * Lets the app run, doing the system's part for the download service: each intent the app starts it with is
     * delivered to the running service; one that has stopped itself is destroyed and a new one created.
     */
    private void run(long millis) throws InterruptedException {
        // Wall-clock time; each round idles the looper 50 ms of virtual time, delivers queued
        // service starts, then sleeps 20 ms of real time so background threads move on.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Drains every start intent queued since the last round.
            for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
                if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                    service.destroy();
                    service = null;
                }
                // The first intent creates the service; later ones go to the same instance through
                // withIntent.
                service = service == null ? Robolectric.buildService(DownloadForegroundService.class, next).create() : service.withIntent(next);
                service.startCommand(0, ++startId);
            }
            Thread.sleep(20);
        }
    }

    /** Lets the app run until the download has reached what the test waits for, for at most 20 seconds. */
    private void runUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of 100 ms, about 20 seconds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            run(100);
        }
    }

    /** Lets the app run until it has asked the server for the file, then a second more (some 400 bytes of 1898). */
    private void runIntoTheDownload() throws InterruptedException {
        // Up to 100 rounds of 100 ms for the first file request, then one more second.
        for (int i = 0; i < 100 && server.fileRequests().isEmpty(); i++) {
            run(100);
        }
        run(1000);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static int state() {
        // The state manager is asked with a map holding only the id.
        HashMap<String, Object> article = new HashMap<>();
        article.put("id", GAME_ID);
        return Library.getStateManager().getArticleState(article);
    }

    private static File downloadFile() {
        // The APK is saved in the external files directory under the game id, here 1001.apk.
        return new File(app().getExternalFilesDir(null), GAME_ID + ".apk");
    }

    private static byte[] serverApk() throws java.io.IOException {
        // A relative path, read from the directory the tests run in.
        return Files.readAllBytes(Paths.get("stubs/server/data/files", GAME_ID + ".apk"));
    }
}
