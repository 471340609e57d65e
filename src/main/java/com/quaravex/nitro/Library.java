/*
 * Routes UI clicks through a static registry of listeners keyed by action name, after running the
 * prerequisite checks named in the click's data. A click URL under a metadata key is parsed, the
 * data is built from it, and the prerequisites deque is consumed one item at a time: each item is
 * handed to the registered ActionListener, and the public handle…PrerequisiteResult methods either
 * continue with the remaining deque or report failure. Once the deque is empty the action's
 * listeners run. The source view is disabled while this runs and re-enabled at the end or on
 * failure, and a shared static flag records whether a prerequisite is in progress.
 */
package com.quaravex.nitro;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.FavouriteManager;
import com.quaravex.nitro.managers.StateManager;
import com.quaravex.nitro.tools.Action;
import com.quaravex.nitro.tools.FileUtils;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tutorial.TutorialManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class Library {
    /**
     * Listeners are keyed by caller in a WeakHashMap, so an entry can vanish once its caller is
     * otherwise unreachable; a caller registering again for the same action replaces its listener.
     */
    private static HashMap<String, WeakHashMap<Object, OnClickListener>> mClickHandlers = new HashMap<>();
    /**
     * Must be set through registerActionsPrerequisitesListener before any click with
     * prerequisites, since processActions calls it without a null check.
     */
    private static ActionListener mActionListener;
    private static StateManager mStateManager;
    private static FavouriteManager mFavouriteManager;

    /* Click action strings */
    public static final String CLICK_RENDER_NEW_STRUCTURE = "renderStructure";
    public static final String CLICK_NAVIGATE = "navigate";
    public static final String CLICK_NAVIGATE_UP = "navigateUp";
    public static final String CLICK_OPEN_LINK = "openLink";
    public static final String CLICK_PERFORM_FUNCTION = "performFunction";
    public static final String CLICK_CHECK_BOX = "clickCheckBox";
    public static final String CLICK_SHOW_POPUP = "showPopup";

    public static void registerStateManager(StateManager stateManager) {
        mStateManager = stateManager;
    }

    public static void registerFavoriteManager(FavouriteManager favouriteManager) {
        mFavouriteManager = favouriteManager;
    }

    public static FavouriteManager getFavouriteManager() {
        return mFavouriteManager;
    }

    public static StateManager getStateManager() {
        return mStateManager;
    }

    public static void registerClickHandler(String actionName, Object caller, OnClickListener listener) {
        // The per-action caller map is created lazily on first registration.
        WeakHashMap<Object, OnClickListener> callerMap = mClickHandlers.get(actionName);
        if (callerMap == null) {
            callerMap = new WeakHashMap<>();
            mClickHandlers.put(actionName, callerMap);
        }
        callerMap.put(caller, listener);
    }

    public static void removeClickHandler(String actionName, Object caller) {
    }

    private static final String REDIRECT_URL = "redirectUrl";

    public interface OnClickListener {
        void onClick(Context context, String action, View sourceView, HashMap<String, Object> metadata, ClickCallback finishCallback, String clickUrlKey);
    }

    public interface ClickCallback {
        void isFinished();
    }

    public interface PrerequisitesCallback {
        void onPrerequisitesFinish(Boolean success);
    }

    /**
     * URL.setURLStreamHandlerFactory can be set only once per JVM and throws an Error on a second
     * call, so this method must run once per process.
     */
    public static void initWithApplication(NitroApplication application) {
        Fresco.initialize(application);
        androidx.startup.AppInitializer.getInstance(application);

        initManagers(application);
        registerReceivers(application);
        FileUtils.clearFragmentsBundleCache();
        URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
            @Override
            public URLStreamHandler createURLStreamHandler(String protocol) {
                if(!"structureref".equals(protocol) && !"popup".equals(protocol) && !"app".equals(protocol) && !"nav".equals(protocol) && !"navback".equals(protocol) && !"action".equals(protocol)) {
                    return null;
                }
                return new URLStreamHandler() {
                    @Override
                    public URLConnection openConnection(URL u) {
                        // Within this class these URLs are only parsed for their protocol, so the
                        // connection does nothing but print on connect.
                        return new URLConnection(u) {
                            @Override
                            public void connect() {
                                System.out.println("Connected!");
                            }
                        };
                    }
                };
            }
        });
        NitroApplication.getInstance().getSharedPreferencesHelper().migrateAndromedaToOrionPrefs();
    }

    private static void registerReceivers(Application application) {
        NitroApplication.getInstance().registerBroadcastReceivers(application);
    }

    /**
     * The settings manager is initialized before isTutorialEnabled is read from it.
     */
    private static void initManagers(NitroApplication application) {
        NitroApplication.getInstance().getSettingsManager().initWithApplication(application);
        NitroApplication.getInstance().getApplicationManager().initWithApplication(application);
        NitroApplication.getInstance().getLocalizationManager().initWithApplication(application);
        DataManager.init(application.getApplicationContext());
        if(NitroApplication.getInstance().getSettingsManager().isTutorialEnabled()) {
            TutorialManager.init();
        }
        LoggerManager.init(application.getApplicationContext());
    }

    public static void handleClick(Context context, String action, View sourceView, HashMap<String, Object> metadata) {
        // The view stays disabled until a listener calls the finish callback it receives;
        // re-enabling is left to that callback.
        Utils.setEnabled(sourceView, false);
        processClickHandlers(context, action, sourceView, metadata);
    }

    /**
     * Each action is replayed as a checkbox click with no source view, using its own isChecked
     * value; a null or empty list does nothing.
     */
    public static void handleListOfActions(Context context, final List<HashMap<String, Object>> actions){
        if(actions != null && !actions.isEmpty()) {
            for (HashMap<String, Object> action : actions) {
                Library.handleCheckBoxClick(context, null, action, Utils.isTrue(action.get("isChecked")));
            }
        }
    }

    public static void handleCheckBoxClick(Context context,View sourceView, HashMap<String, Object> metadata, boolean isChecked){
        // The checked state is written into the caller's own metadata map so listeners can read
        // it.
        metadata.put("isChecked", isChecked);

        if (metadata.get("clickUrl") != null) {
            Uri uri = Uri.parse((String)metadata.get("clickUrl"));
            String scheme = uri.getScheme();
            String action = uri.getHost();

            if ("action".equals(scheme)) {
                processClickHandlers(context, action, sourceView, metadata,"clickUrl");
                return;
            }
        }

        processClickHandlers(context, CLICK_CHECK_BOX, sourceView, metadata,"clickUrl");
    }

    public static void handleClick(Context context, View sourceView, String clickAction, HashMap<String, Object> metadata) {
        // clickAction is the metadata key that holds the URL string, not an action name; a missing
        // key returns before the view is disabled.
        if (!metadata.containsKey(clickAction)) return;

        Utils.setEnabled(sourceView, false);

        URL clickUrl = null;
        try {
            clickUrl = new URL((String)metadata.get(clickAction));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            LoggerManager.debug("ClickUrl %s format error : %s", metadata.get(clickAction), e.getMessage());
        }

        final String protocol;
        protocol = clickUrl != null ? clickUrl.getProtocol() : null;
        // A malformed URL leaves clickUrl null, so the view is re-enabled and the click is
        // dropped.
        if (protocol == null) {
            Utils.setEnabled(sourceView, true);
            return;
        }

        // handleActions reads prerequisites, isOnlineRequired and redirectUrl from the data built
        // here.
        HashMap<String, Object> data = Utils.appendQueryParamsOnData(metadata, clickAction);

        handleActions(context, sourceView, clickAction, data);
    }

    private static void handleActions(final Context context, final View sourceView, final String clickAction, final HashMap<String, Object> data) {

        final String simpleActionName = Utils.getClickUrlCustomScheme((String)data.get(clickAction));
        final Deque<Action> actionListener = Action.valueOfIfKnown((String)data.get("prerequisites"));

        // isOnlineRequired defaults to false; when offline the error is shown on the source view's
        // root, so sourceView must be non-null on this path.
        if (Utils.getBooleanValue(data.get("isOnlineRequired"), false) && !Utils.isOnline()) {
            Utils.setEnabled(sourceView, true);
            NitroApplication.getInstance().getApplicationManager().showOnlyOnlineActionError(sourceView.getRootView());
            return;
        }

        processActions(actionListener, sourceView, data, new PrerequisitesCallback() {
            @Override
            public void onPrerequisitesFinish(Boolean success) {

                // A failed prerequisite ends the click here; any re-enabling was done by the
                // result handler that reported it.
                if (!success)
                    return;

                String redirectUrl = (String) data.get(REDIRECT_URL);

                // A redirectUrl replaces the click's own action and skips the user-action
                // increment below; a successful passcode removes it so the original action runs.
                if (redirectUrl != null) {
                    processClickHandlers(context, redirectUrl, sourceView, data, clickAction);
                    return;
                }

                processClickHandlers(context, simpleActionName, sourceView, data, clickAction);

                // Every dispatched action except renderStructure counts as a user action; the flag
                // is passed either way.
                Boolean increaseUserAction = !simpleActionName.equals(CLICK_RENDER_NEW_STRUCTURE);
                NitroApplication.getInstance().getSettingsManager().incrementUserAction(increaseUserAction);
            }
        });
    }

    private static void processClickHandlers(Context context, String actionName, View sourceView, HashMap<String, Object> metadata) {
        processClickHandlers(context, actionName, sourceView, metadata, null);
    }

    private static void processClickHandlers(Context context, String actionName, View sourceView, HashMap<String, Object> metadata, String clickAction) {
        if(clickAction ==  null) {
            clickAction = "clickUrl";
        }

        // Dispatching clears the prerequisite flag, and each listener's finish callback clears it
        // again and re-enables the view.
        mHandlePrerequisiteActionInProgress = false;
        WeakHashMap<Object, OnClickListener> callerMap = mClickHandlers.get(actionName);
        // With no listener for actionName the call ends here and the view is left as it was.
        if (callerMap == null) return;
        for (OnClickListener listener : callerMap.values()) {
            listener.onClick(context, actionName, sourceView, metadata, () -> resetPrerequisiteStateAndEnable(sourceView), clickAction);
        }
    }

    private static boolean mHandlePrerequisiteActionInProgress;

    /**
     * The deque is consumed with pop, so it cannot be reused for another click once processing
     * starts.
     */
    public static void processActions(final Deque<Action> list, final View sourceView, final HashMap<String, Object> metadata,  final PrerequisitesCallback callback) {
        // An empty deque means every prerequisite passed: clear the flag, enable the view and
        // report success.
        if (list.isEmpty()) {
            mHandlePrerequisiteActionInProgress = false;
            Utils.setEnabled(sourceView, true);
            callback.onPrerequisitesFinish(true);
        } else {
            mHandlePrerequisiteActionInProgress = true;
            Utils.setEnabled(sourceView, false);
            // The head item picks which check the listener runs; each adapter is built with the
            // rest of the deque, the view, the metadata and the callback so the chain can resume.
            switch (list.pop()) {
                case AUTHENTICATED:
                    mActionListener.onAuthenticationRequired(new ActionCallbackAdapter(list, sourceView, metadata, callback, 0));
                    break;
                case PASSCODE:
                    mActionListener.onPasscodeRequired(new ActionCallbackAdapter(list, sourceView, metadata, callback, 2));
                    break;
                case GEOLOCATION:
                    mActionListener.onGeoLocationCheckRequired(new ActionCallbackAdapter(list, sourceView, metadata, callback, 4));
                    break;
                case SUBSCRIBED:
                    mActionListener.onSubscriptionRequired(new ActionCallbackAdapter(list, sourceView, metadata, callback, 1));
                    // Unlike the other checks, the view is enabled right after the subscription
                    // check is requested.
                    Utils.setEnabled(sourceView, true);
                    break;
                case RESTRICTED:
                    mActionListener.onRestrictedAccessCheckRequired(metadata, new ActionCallbackAdapter(list, sourceView, metadata, callback, 3));
                    break;
                // Items with no case here are skipped and the next one is processed at once.
                default:
                    processActions(list, sourceView, metadata, callback);
                    break;
            }
        }
    }

    public static void handlePrerequisiteResultKeepDisabled(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        onPrerequisiteResultKeepDisabled(list, sourceView, metadata, callback, state);
    }

    /**
     * On failure this handler leaves the view disabled, unlike the other result handlers.
     */
    private static void onPrerequisiteResultKeepDisabled(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        mHandlePrerequisiteActionInProgress = false;
        if (state) {
            processActions(list, sourceView, metadata, callback);
        } else {
            callback.onPrerequisitesFinish(false);
        }
    }


    public static void handleAuthPrerequisiteResult(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        onAuthPrerequisiteResult(list, sourceView, metadata, callback, state);
    }

    /**
     * Success resumes the chain with the remaining items; failure enables the view and reports
     * false, which ends the click in handleActions' callback.
     */
    private static void onAuthPrerequisiteResult(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        mHandlePrerequisiteActionInProgress = false;
        if (state) {
            processActions(list, sourceView, metadata, callback);
        } else {
            Utils.setEnabled(sourceView, true);
            callback.onPrerequisitesFinish(false);
        }
    }

    public static void handleSubscriptionPrerequisiteResult(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        onSubscriptionPrerequisiteResult(list, sourceView, metadata, callback, state);
    }

    private static void onSubscriptionPrerequisiteResult(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        mHandlePrerequisiteActionInProgress = false;
        if (state) {
            Library.processActions(list, sourceView, metadata, callback);
        } else {
            Utils.setEnabled(sourceView, true);
            callback.onPrerequisitesFinish(false);
        }
    }

    public static void resetPrerequisiteStateAndEnable(View view) {
        onPrerequisiteClickReset(view);
    }

    /**
     * This is the finish callback that processClickHandlers gives every listener.
     */
    private static void onPrerequisiteClickReset(View sourceView) {
        mHandlePrerequisiteActionInProgress = false;
        Utils.setEnabled(sourceView, true);
    }

    public static void handleGeoLocationPrerequisiteResult(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        onGeoLocationPrerequisiteResult(list, sourceView, metadata, callback, state);
    }

    private static void onGeoLocationPrerequisiteResult(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        mHandlePrerequisiteActionInProgress = false;
        if (state) {
            Library.processActions(list, sourceView, metadata, callback);
        } else {
            Utils.setEnabled(sourceView, true);
            callback.onPrerequisitesFinish(false);
        }
    }

    public static void handlePasscodePrerequisiteResult(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        onPasscodePrerequisiteResult(list, sourceView, metadata, callback, state);
    }

    private static void onPasscodePrerequisiteResult(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback, boolean state) {
        mHandlePrerequisiteActionInProgress = false;
        if (state) {
            onPasscodeSuccess(list, sourceView, metadata, callback);
        } else {
            // A failed passcode still continues the chain when a redirectUrl is present, so the
            // click goes on to the redirect target instead of stopping.
            if(!metadata.containsKey(REDIRECT_URL))
            {
                Utils.setEnabled(sourceView, true);
                callback.onPrerequisitesFinish(false);
            }
            else
            {
                Library.processActions(list, sourceView, metadata, callback);
            }
        }
    }

    private static void onPasscodeSuccess(Deque<Action> list, View sourceView, HashMap<String, Object> metadata,  PrerequisitesCallback callback) {
        // Removing the redirect on success makes handleActions dispatch the click's own action
        // rather than the redirect.
        metadata.remove(REDIRECT_URL);
        Library.processActions(list, sourceView, metadata, callback);
    }

    public interface ActionListener {
        void onSubscriptionRequired(ActionCallback callback);
        void onAuthenticationRequired(ActionCallback callback);
        void onPasscodeRequired(ActionCallback callback);
        void onRestrictedAccessCheckRequired(HashMap<String, Object> data, ActionCallback callback);
        void onGeoLocationCheckRequired(ActionCallback callback);
    }

    /**
     * Reports a prerequisite check's outcome back to the chain.
     */
    public interface ActionCallback {
        void onActionFinished(boolean success);
    }

    public static void registerActionsPrerequisitesListener(ActionListener listener) {
        mActionListener = listener;
    }

    private static boolean isPassCodeDisabled() {
        boolean isPasscodeEnabled;
        try {
            // The setting is read by property name from the settings manager with false as
            // fallback; any exception is logged and treated as passcode disabled.
            isPasscodeEnabled = Utils.getBooleanValue(Utils.getPropertyFromObject(NitroApplication.getInstance().getSettingsManager(), "isPasscodeEnabled").value(), false);
        } catch (Exception e) {
            LoggerManager.error("Error property isPasscodeEnabled not found");
            LoggerManager.error(Arrays.toString(e.getStackTrace()));
            return true;
        }

        return !isPasscodeEnabled;
    }
}
