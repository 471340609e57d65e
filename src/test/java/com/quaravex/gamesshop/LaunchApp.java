package com.quaravex.gamesshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import stubs.device.AndroidKeyStoreProvider;
import stubs.server.BackendServer;

/**
 * The host's part of starting the app (README: "Starting the program"): starts the backend stand-in,
 * launches the launcher activity that the manifest names with the launcher intent, follows every
 * activity the app starts until the home screen, and prints each screen's texts and saves a PNG of
 * it to target/screens/. Not part of the test run (surefire excludes it; -Dtest picks it).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    private static final int SERVER_PORT = 8089;
    private static final long SCREEN_WAIT_MS = 15000;

    @Test
    public void launch() throws Exception {
        AndroidKeyStoreProvider.install();
        // the device's id (Robolectric leaves it empty), which the analytics super properties carry
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "4f3a9c21d07be865");
        BackendServer server = new BackendServer(Paths.get("stubs/server/data"));
        server.start(SERVER_PORT);
        try {
            android.content.Context context = RuntimeEnvironment.getApplication();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            List<ActivityController<?>> controllers = new ArrayList<>();
            int screen = 0;
            while (intent != null && screen < 6) {
                Class<? extends Activity> activityClass =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
                controllers.add(controller);
                intent = waitForNextActivity(controller.get());
                show(controller.get(), ++screen);
            }
        } finally {
            server.stop();
        }
    }

    /** Lets the main looper and the network run until the activity starts another one or the wait ends. */
    private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + SCREEN_WAIT_MS;
        while (System.currentTimeMillis() < end) {
            // the device's clock runs on while the app waits for the network
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== screen " + screen + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
