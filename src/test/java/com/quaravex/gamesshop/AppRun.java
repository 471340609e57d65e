package com.quaravex.gamesshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.device.AndroidKeyStoreProvider;
import stubs.server.BackendServer;

/**
 * Test helper: the host's part of running the app in a test — the device's key store, the backend on the port
 * that the config assets name, the launcher intent from the manifest, the clock running on while the app waits.
 */
final class AppRun {

    static final int PORT = 8089;

    private AppRun() {
    }

    /** The device's key store, which the app uses from the splash screen on, and the device's id. */
    static void installKeyStore() {
        AndroidKeyStoreProvider.install();
        installDeviceId();
    }

    /**
     * Ends the test's "process": the app sets the JVM-wide URL handler factory once per process, so it is
     * cleared for the next test's application.
     */
    static void endProcess() throws ReflectiveOperationException {
        // the ended process's application is gone with it: the threads of its app that still run (calls in flight,
        // analytics publishes) must not open the settings below on its preferences for the next test's application
        Field application = com.quaravex.nitro.NitroApplication.class.getDeclaredField("sInstance");
        application.setAccessible(true);
        application.set(null, null);
        Field factory = URL.class.getDeclaredField("factory");
        factory.setAccessible(true);
        factory.set(null, null);
        // the settings keep the signed-in user's tokens in static caches; a new process starts without them
        for (String name : new String[]{"sInstance", "mPreferences"}) {
            Field cache = com.quaravex.nitro.managers.SettingsManager.class.getDeclaredField(name);
            cache.setAccessible(true);
            cache.set(null, null);
        }
        // so do the singletons that observe them (the user manager follows the sign-in state)
        for (Class<?> type : new Class<?>[]{com.quaravex.gamesshop.managers.GamesSettingsManager.class,
                com.quaravex.nitro.managers.UserManager.class, com.quaravex.gamesshop.managers.GamesUserManager.class,
                com.quaravex.gamesshop.managers.GamesApplicationManager.class}) {
            Field instance = type.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // the event bus outlives the test: the screens of the ended process no longer hear its events
        Field subscribers = org.greenrobot.eventbus.EventBus.class.getDeclaredField("typesBySubscriber");
        subscribers.setAccessible(true);
        for (Object subscriber : new ArrayList<>(((java.util.Map<?, ?>) subscribers.get(org.greenrobot.eventbus.EventBus.getDefault())).keySet())) {
            if (subscriber instanceof Activity || subscriber instanceof View) {
                org.greenrobot.eventbus.EventBus.getDefault().unregister(subscriber);
            }
        }
        // the GTM data layer is one per process
        Field tagManager = com.google.android.gms.tagmanager.TagManager.class.getDeclaredField("instance");
        tagManager.setAccessible(true);
        tagManager.set(null, null);
        // the file provider keeps the roots of each authority (the files dirs, new for each test) once per process
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // the click handlers belong to the ended process's managers (held weakly, they may not yet be collected)
        Field handlers = com.quaravex.nitro.Library.class.getDeclaredField("mClickHandlers");
        handlers.setAccessible(true);
        ((java.util.Map<?, ?>) handlers.get(null)).clear();
    }

    static BackendServer startServer() throws java.io.IOException {
        return new BackendServer(Paths.get("stubs/server/data")).start(PORT);
    }

    static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /** Starts the activity that the intent names and returns it once created, started and resumed. */
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the app run until it starts another activity (returned) or the wait ends (null). */
    static Intent nextActivity(Activity activity, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Follows the app from the launcher to the first activity of the given class. */
    static Activity runUntil(Class<? extends Activity> target, long waitMillis) throws Exception {
        Activity activity = start(launcherIntent());
        while (!target.isInstance(activity)) {
            Intent next = nextActivity(activity, waitMillis);
            if (next == null) {
                return activity;
            }
            activity = start(next);
            if (activity instanceof com.quaravex.gamesshop.activities.NetworkErrorActivity && !target.isInstance(activity)) {
                throw new AssertionError("the start ended on the network error screen (" + next.getStringExtra("errorMessage")
                        + "), failed calls: " + failedCalls());
            }
        }
        return activity;
    }

    /** The app's calls that its log shows failing: the answers other than 2xx, the calls with no answer and their errors. */
    private static List<String> failedCalls() {
        List<String> failed = new ArrayList<>();
        List<String> unanswered = new ArrayList<>();
        java.util.regex.Pattern call = java.util.regex.Pattern.compile("HTTP-(Request-\\w+|Response): (\\S+) (\\n-- Status Code: (\\d+))?");
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            java.util.regex.Matcher logged = call.matcher(String.valueOf(item.msg));
            if (!logged.find()) {
                if (item.type == android.util.Log.ERROR && item.throwable != null) {
                    failed.add(item.throwable.toString());
                }
            } else if (logged.group(4) == null) {
                unanswered.add(logged.group(2));
            } else {
                unanswered.remove(logged.group(2));
                if (!logged.group(4).startsWith("2")) {
                    failed.add(logged.group(2) + " answered " + logged.group(4));
                }
            }
        }
        unanswered.forEach(url -> failed.add(url + " got no answer"));
        return failed;
    }

    /** Follows a link the way a click on it does, to the screen that it opens. */
    static Activity open(Activity from, String url) throws Exception {
        java.util.HashMap<String, Object> link = new java.util.HashMap<>();
        link.put("clickUrl", url);
        com.quaravex.nitro.Library.handleClick(from, null, "clickUrl", link);
        Activity screen = start(nextActivity(from, 5000));
        settle(2000);
        return screen;
    }

    /** The details screen of a game, opened as a tap on its cell opens it, once its calls have answered. */
    static com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity openGame(Activity from, String id) throws Exception {
        java.util.HashMap<String, Object> data = new java.util.HashMap<>();
        data.put("id", id);
        Activity details = start(new Intent(from, com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity.class).putExtra("data", data));
        settle(3000);
        texts(details); // lays the screen out
        return (com.quaravex.gamesshop.activities.RenderableGamesDetailsActivity) details;
    }

    /** The laid-out row of a home list whose cell shows the game with this id. */
    static View cellOfGame(View view, String id) {
        if (view instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) view).getAdapter() instanceof com.quaravex.nitro.templates.RenderableRecyclerViewAdapter) {
            com.quaravex.nitro.templates.RenderableRecyclerViewAdapter adapter = (com.quaravex.nitro.templates.RenderableRecyclerViewAdapter) ((androidx.recyclerview.widget.RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = ((androidx.recyclerview.widget.RecyclerView) view).findViewHolderForAdapterPosition(i);
                if (holder != null && id.equals(String.valueOf(adapter.getItem(i).getData().get("id")))) {
                    return holder.itemView;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cellOfGame(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type in the tree below the view. */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the app run for a while without expecting another activity. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** Lets the app run until the screen shows what the test waits for, for at most so long. */
    static void settleUntil(java.util.function.BooleanSupplier shown, long maxMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + maxMillis;
        while (!shown.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
        }
    }

    /** Lets the app run until its latest popup shows this text, for at most 20 seconds: popups open on the server's answer. */
    static void awaitDialog(String text) throws InterruptedException {
        settleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog()).contains(text), 20000);
    }

    /** The user sends the web page of the latest popup with these fields; the server's answer sends the web view back to the app. */
    static void submitWebPopup(String fields) throws java.io.IOException {
        android.webkit.WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.webkit.WebView.class);
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl() + fields).openConnection();
        page.setInstanceFollowRedirects(false);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
    }

    /** The texts of the visible text views on the screen. */
    static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // a phone-sized screen, so that lists lay out their rows
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /** The texts of the visible text views of a shown dialog. */
    static List<String> texts(android.app.Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The ANDROID_ID that every device has (the analytics clients send it); the test host's settings start without one. */
    static void installDeviceId() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "4f3a9c21d07be865");
    }

    /** Taps the view with this text (or the row around it that takes the tap), as a user does. */
    static void tap(View root, String text) {
        View view = textView(root, text);
        if (view == null && scrollToRow(root, text)) {
            view = textView(root, text);
        }
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on the screen");
        }
        while (!view.hasOnClickListeners() && !(view instanceof android.widget.CompoundButton) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Scrolls a list below the view to its row with this title, as a user does to reach it; false when none has it. */
    private static boolean scrollToRow(View root, String title) {
        for (androidx.recyclerview.widget.RecyclerView list : findAll(root, androidx.recyclerview.widget.RecyclerView.class, new ArrayList<>())) {
            if (list.getAdapter() instanceof com.quaravex.nitro.templates.RenderableRecyclerViewAdapter) {
                com.quaravex.nitro.templates.RenderableRecyclerViewAdapter adapter = (com.quaravex.nitro.templates.RenderableRecyclerViewAdapter) list.getAdapter();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    if (title.equals(String.valueOf(adapter.getItem(i).getData().get("title")))) {
                        list.scrollToPosition(i);
                        View screen = root.getRootView();
                        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
                        screen.layout(0, 0, 720, 1280);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Taps the view with this text and returns the screen that the tap opens. */
    static Activity tapToOpen(Activity from, String text) throws Exception {
        texts(from); // lays the screen out
        tap(from.getWindow().getDecorView(), text);
        Activity screen = start(nextActivity(from, 5000));
        settle(2000);
        return screen;
    }

    /** Opens the home screen's navigation drawer with the toolbar's drawer button and taps the item with this title. */
    static Activity openFromDrawer(Activity home, String title) throws Exception {
        androidx.appcompat.widget.Toolbar toolbar = find(home.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class);
        frames(home); // a drawer that was closing has closed
        find(toolbar, android.widget.ImageButton.class).performClick();
        frames(home);
        return tapToOpen(home, title);
    }

    /** Draws the screen for a second: the drawer slides over the frames that the screen draws. */
    private static void frames(Activity activity) throws InterruptedException {
        View root = activity.getWindow().getDecorView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            settle(50);
            texts(activity);
            root.draw(frame);
        }
    }

    /** Taps the toolbar's item (of the navigation that the screen's structure serves) with this id. */
    static void tapMenuItem(Activity activity, int id) {
        texts(activity); // lays the screen out
        for (androidx.appcompat.view.menu.ActionMenuItemView item : findAll(activity.getWindow().getDecorView(),
                androidx.appcompat.view.menu.ActionMenuItemView.class, new ArrayList<>())) {
            if (item.getItemData().getItemId() == id) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + id + " on the screen");
    }

    /** Every view of this type in the tree below the view. */
    static <T extends View> List<T> findAll(View view, Class<T> type, List<T> into) {
        if (type.isInstance(view)) {
            into.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }

    /** The text view below the view that shows this text, or null. */
    static View textView(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
