/*
 * Bundles many small deferred actions into one Runnable: each constructor stores its argument in
 * target and sets kind by the argument's type, and run() switches on kind, casts target back and
 * performs that action. The actions include reporting billing disconnects, failing an RPC on
 * timeout, analytics startup checks and hit dispatch, two advertising-id polling loops, a tag
 * container load timeout, logging the app's move to the background, releasing a wake lock, firing
 * a cancel listener and saving a preference queue. Several cases post further work to executors,
 * and cases 11 and 12 chain: 11 wraps itself in a kind-12 task and runs it on the tag manager's
 * executor.
 */
package app.executor;

import measurement.BackgroundTransition;
import measurement.EngagementTracker;
import measurement.FlagDefaults;
import measurement.ScreenUtils;
import measurement.SessionTracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import analytics.AdInfoProvider;
import analytics.AdvertiserDataPoller;
import analytics.AnalyticsContext;
import analytics.AnalyticsClient;
import analytics.AnalyticsService;
import analytics.AnalyticsService2;
import analytics.BackendEmitter;
import analytics.ComponentCallbacks;
import analytics.ContainerHolder;
import analytics.ContainerTask;
import analytics.HitStore;
import analytics.Logger;
import analytics.ReceiverCheck;
import analytics.ReceiverUtils;
import analytics.TagManager;
import analytics.TagService;
import analytics.Task;

import adinfo.AdInfoFetcher;
import adinfo.AdInfoPoller;
import adinfo.AdLog;

import playservices.ConnectionStatus;
import playservices.PlayServicesNotAvailableException;
import playservices.PlayServicesRepairableException;

import instanceid.IntentServiceConnection;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quaravex.nitro.billing.BillingManager;

import signin.SignInCallback;
import signin.SignInCoordinator;

import power.WakeLock;

import futures.CanceledListener;
import futures.PendingResult;
import futures.TaskSource;

import billingflow.AcknowledgeHandler;

import datastore.DataStore;

import datatasks.DataStoreTask;

import java.io.IOException;
import java.util.Iterator;
import java.util.Objects;

import prefs.PreferenceQueue;

import logging.LogManager;

import app.tasks.BillingConnection;
import app.tasks.BillingResponseListener;
import app.tasks.BillingResult;
import app.tasks.BillingResults;
import app.tasks.ResultNotifier;

import rpc.RpcLog;

import tracking.ExecutorHolder;
import tracking.ReceiverCache;

import server.ServerRepository;

public class DispatchTask implements Runnable {

    // Selects which action run() performs on the target
    public final int kind;
    /**
     * Argument of the constructor that chose kind; each case casts it to that constructor's
     * parameter type, so storing a different type here makes run() throw ClassCastException.
     */
    public Object target;

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // Any Throwable, Errors included, is logged with its message and class name and
                // not rethrown, so it never reaches the executor running this task.
                try {
                    ((Runnable) this.target).run();
                } catch (Throwable e) {
                    LogManager.getLogger().error("Runnable error [%s] of type [%s]", e.getMessage(), e.getClass().getCanonicalName());
                }
                return;
            // Cases 1, 2 and 3 all report BillingResults.DISCONNECTED, each through a different
            // receiver: here through a ResultNotifier passed to the client's static d after two of
            // the client's fields are reset.
            case 1: {
                final BillingConnection connection = (BillingConnection) this.target;
                final com.android.billingclient.api.b_2 billingClient = connection.client;
                billingClient.a = 0;
                billingClient.g = null;
                final BillingResult result = BillingResults.DISCONNECTED;
                com.android.billingclient.api.b_2.d(billingClient, new ResultNotifier(connection, result));
                return;
            }
            // The second argument is null, so the listener must accept a null value alongside the
            // disconnected result.
            case 2:
                ((BillingResponseListener) this.target).onResult(BillingResults.DISCONNECTED, null);
                return;
            case 3: {
                final AcknowledgeHandler handler = (AcknowledgeHandler) this.target;
                final BillingResult result = BillingResults.DISCONNECTED;
                // Only the null check touches the handler; the result is reported through the
                // static BillingManager.onAcknowledgeResult.
                Objects.requireNonNull(handler);
                BillingManager.onAcknowledgeResult(result);
                return;
            }
            case 4:
                final DataStore storage = (DataStore) this.target;
                // The work is not done on this thread: a DataStoreTask for the same store is
                // queued on the store's scheduler.
                storage.scheduler.schedule(new DataStoreTask(storage));
                return;
            case 5: {
                final PendingResult pending = (PendingResult) this.target;
                int level = RpcLog.level;
                // The warning is logged only when trySetException returns true for the TIMEOUT
                // IOException.
                if (pending.trySetException(new IOException("TIMEOUT"))) {
                    Log.w("Rpc", "No response");
                }
                return;
            }
            case 6: {
                final SignInCallback callback = ((SignInCoordinator) this.target).callback;
                final ConnectionStatus status = new ConnectionStatus(4);
                ((com.google.android.gms.common.api.internal.c_2.b_2) callback).b(status);
                return;
            }
            case 7:
                final AnalyticsClient client = (AnalyticsClient) this.target;
                // Startup check for the analytics client, run on its worker thread: it warns about
                // missing or disabled manifest components, disables the client for each missing
                // network permission, and dispatches queued hits only if the client is still
                // enabled; a dispatch is scheduled in every path.
                client.checkInitialized();
                ExecutorHolder.checkOnWorkerThread();
                final Context context = ((AnalyticsContext) client.analyticsContext).applicationContext;
                // The service check sits in an else branch, so with the receiver disabled only the
                // receiver warning is logged here; the service is checked again below either way.
                if (!ReceiverCheck.isReceiverEnabled(context)) {
                    client.logWarn("AnalyticsReceiver is not registered or is disabled. Register the receiver for reliable dispatching on non-Google Play devices. See http://goo.gl/8Rd3yj for instructions.");
                } else if (!AnalyticsService2.isServiceEnabled(context)) {
                    client.logError("AnalyticsService is not registered or is disabled. Analytics service at risk of not starting. See http://goo.gl/8Rd3yj for instructions.");
                }
                final Boolean initial = ReceiverCache.campaignReceiverEnabled;
                final Boolean cached = ReceiverCache.campaignReceiverEnabled;
                boolean booleanValue;
                // The campaign receiver lookup is cached in the static ReceiverCache field, so
                // ReceiverUtils is queried only while that field is null.
                if (cached != null) {
                    booleanValue = cached;
                } else {
                    booleanValue = ReceiverUtils.isReceiverAvailable(context, "com.google.android.gms.analytics.CampaignTrackingReceiver", true);
                    ReceiverCache.campaignReceiverEnabled = booleanValue;
                }
                if (!booleanValue) {
                    client.logWarn("CampaignTrackingReceiver is not registered, not exported or is disabled. Installation campaign tracking is not possible. See http://goo.gl/8Rd3yj for instructions.");
                }
                client.getMonitor().initialize();
                // The two permission checks are independent: each failure logs an error, sets
                // disabled, reinitializes the connection and schedules dispatch, so with both
                // permissions missing these steps run twice.
                if (!client.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                    client.logError("Missing required android.permission.ACCESS_NETWORK_STATE. Google Analytics disabled. See http://goo.gl/8Rd3yj for instructions");
                    client.checkInitialized();
                    ExecutorHolder.checkOnWorkerThread();
                    client.disabled = true;
                    client.connection.initialize();
                    client.scheduleDispatch();
                }
                if (!client.hasPermission("android.permission.INTERNET")) {
                    client.logError("Missing required android.permission.INTERNET. Google Analytics disabled. See http://goo.gl/8Rd3yj for instructions");
                    client.checkInitialized();
                    ExecutorHolder.checkOnWorkerThread();
                    client.disabled = true;
                    client.connection.initialize();
                    client.scheduleDispatch();
                }
                if (AnalyticsService2.isServiceEnabled(client.getContext())) {
                    client.logInfo("AnalyticsService registered in the app manifest and enabled");
                } else {
                    client.logWarn("AnalyticsService not registered in the app manifest. Hits might not be delivered reliably. See http://goo.gl/8Rd3yj for instructions.");
                }
                // Hits are dispatched only when the client is not disabled and its queue has
                // entries; scheduleDispatch follows in both cases.
                if (!client.disabled && !client.queue.isEmpty()) {
                    client.dispatch();
                }
                client.scheduleDispatch();
                return;
            case 8:
                final Task task = (Task) this.target;
                // On the main looper the same task is resubmitted to the analytics executor and
                // this call returns, so execute() never runs on the main thread.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    final ExecutorHolder holder = task.analyticsContext.getExecutorHolder();
                    Objects.requireNonNull(holder);
                    holder.executor.submit(this);
                    return;
                }
                // isScheduled is read before scheduledTime is zeroed; the time is cleared in both
                // outcomes and execute() runs only when the task was scheduled.
                final boolean wasScheduled = task.isScheduled();
                task.scheduledTime = 0L;
                if (wasScheduled) {
                    task.execute();
                    return;
                }
                return;
            case 9: {
                final AdvertiserDataPoller poller = (AdvertiserDataPoller) this.target;
                Object sharedLock = AdvertiserDataPoller.sharedLock;
                Objects.requireNonNull(poller);
                // The loop below has no exit, so this case never returns and occupies its thread
                // permanently, after lowering that thread to priority 10.
                android.os.Process.setThreadPriority(10);
                // Refreshes the advertising id info, then waits up to 15 minutes
                while (true) {
                    AdvertisingIdClient.Info advertisingIdInfo;
                    fetch: {
                        // When polling is disabled or the fetch throws, advertisingIdInfo ends up
                        // null and the stored info and lastUpdateTime keep their previous values.
                        if (poller.enabled) {
                            final AdInfoProvider provider = (AdInfoProvider) poller.provider;
                            Objects.requireNonNull(provider);
                            try {
                                advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(provider.poller.context);
                                // Breaking out of the labeled block skips the null assignment
                                // below, keeping the fetched info.
                                break fetch;
                            } catch (IllegalStateException e) {
                                Logger.logException("IllegalStateException getting Advertising Id Info", e);
                            } catch (PlayServicesRepairableException e) {
                                Logger.logException("GooglePlayServicesRepairableException getting Advertising Id Info", e);
                            } catch (IOException e) {
                                Logger.logException("IOException getting Ad Id Info", e);
                            } catch (PlayServicesNotAvailableException e) {
                                // Not-available is handled by clearing enabled through the
                                // provider's poller; while it stays false, later rounds skip
                                // fetching but still notify waiters and wait.
                                provider.poller.enabled = false;
                                Logger.logException("GooglePlayServicesNotAvailableException getting Advertising Id Info", e);
                            } catch (Exception e) {
                                Logger.logException("Unknown exception. Could not get the Advertising Id Info.", e);
                            }
                        }
                        advertisingIdInfo = null;
                    }
                    if (advertisingIdInfo != null) {
                        poller.info = advertisingIdInfo;
                        poller.lastUpdateTime = System.currentTimeMillis();
                        Logger.verbose("Obtained fresh AdvertisingId info from GmsCore.");
                    }
                    // Waiters on the poller are woken after every round, whether or not fresh info
                    // arrived.
                    synchronized (poller) {
                        poller.notifyAll();
                    }
                    try {
                        synchronized (poller.lock) {
                            // A notify on lock or an interrupt ends the wait early; the interrupt
                            // is only logged and the next round starts.
                            poller.lock.wait(900000L);
                        }
                    } catch (InterruptedException e) {
                        Logger.verbose("sleep interrupted in AdvertiserDataPoller thread; continuing");
                    }
                }
            }
            case 10:
                final AnalyticsService service = (AnalyticsService) this.target;
                service.dispatchPending = false;
                ((HitStore) service.hitStore).dispatch();
                return;
            // Wraps this task in a kind-12 task and runs it on the tag manager's executor, so the
            // timeout handling below runs on that executor's thread.
            case 11:
                ((TagManager) this.target).executor.execute(new DispatchTask(this));
                return;
            case 12:
                // target here is the kind-11 task, whose own target is the TagManager.
                final TagManager manager = (TagManager) ((DispatchTask) this.target).target;
                final int state = manager.state;
                // Only states 1 and 2 react to the timeout; any other state leaves the manager and
                // its pending tasks untouched.
                if (state != 1 && state != 2) {
                    return;
                }
                // State 4 is set before the queue is drained; each pending task is then removed
                // before being handed to the executor, so none is handed over twice from this
                // queue.
                manager.state = 4;
                Logger.error("Container load timed out after 5000ms.");
                while (!((TagManager) ((DispatchTask) this.target).target).pendingTasks.isEmpty()) {
                    final TagManager tagManager = (TagManager) ((DispatchTask) this.target).target;
                    tagManager.executor.execute(tagManager.pendingTasks.remove());
                }
                return;
            case 13:
                Logger.info("App's UI deactivated. Dispatching hits.");
                final TagService tagService = ((TagManager) ((ComponentCallbacks) this.target).tagManager).service;
                // Dispatch is tried only while the service is connected; a RemoteException is
                // logged and otherwise ignored.
                if (tagService.isConnected()) {
                    try {
                        tagService.binder.dispatch();
                        return;
                    } catch (RemoteException ex) {
                        Logger.logException("Error calling service to dispatch pending events", ex);
                    }
                }
                return;
            case 14:
                // With no loaded container only a warning is logged; otherwise every holder gets a
                // ContainerTask with code 0 on its own executor.
                if (((BackendEmitter) this.target).containers.isEmpty()) {
                    Logger.warn("TagManagerBackend dispatch called without loaded container.");
                    return;
                }
                final Iterator<ContainerHolder> iterator = ((BackendEmitter) this.target).containers.values().iterator();
                while (iterator.hasNext()) {
                    final ContainerHolder containerHolder = iterator.next();
                    containerHolder.executor.execute(new ContainerTask(containerHolder, 0));
                }
                return;
            case 15:
                final BackgroundTransition transition = (BackgroundTransition) this.target;
                final ServerRepository repository = transition.repository;
                final long eventTime = transition.eventTime;
                final long elapsedTime = transition.elapsedTime;
                final SessionTracker tracker = (SessionTracker) repository.owner;
                // Runs on the measurement worker thread: marks the app as in the background when
                // that flag is enabled, closes the engagement interval and logs an _ab event at
                // eventTime.
                tracker.checkOnWorkerThread();
                tracker.service.getLogger().verbose.log("Application going to the background");
                if (tracker.service.config.isEnabled(null, FlagDefaults.BACKGROUND_STATE)) {
                    tracker.service.getStorage().inBackground.set(true);
                }
                final Bundle bundle = new Bundle();
                // In restricted mode the engagement timer and time are left alone and _ab is
                // logged with an empty bundle.
                if (!tracker.service.config.isRestricted()) {
                    final EngagementTracker engagement = tracker.engagement;
                    engagement.timer.cancel();
                    // Tells record, after the branch, whether _et and the screen parameters were
                    // added to the bundle.
                    boolean hasEngagement;
                    if (tracker.service.config.isEnabled(null, FlagDefaults.ENGAGEMENT_TIME)) {
                        // _et is the time since the last engagement update, e.g. previous 5000 and
                        // elapsedTime 12000 give 7000; lastUpdateTime moves to elapsedTime so the
                        // next interval starts here.
                        final long previous = tracker.engagement.lastUpdateTime;
                        tracker.engagement.lastUpdateTime = elapsedTime;
                        bundle.putLong("_et", elapsedTime - previous);
                        ScreenUtils.addScreenParams(tracker.service.getScreenTracker().getCurrentScreen(true), bundle, true);
                        hasEngagement = true;
                    } else {
                        hasEngagement = false;
                    }
                    tracker.engagement.record(false, hasEngagement, elapsedTime);
                }
                tracker.service.getEventLogger().logEvent("auto", "_ab", eventTime, bundle);
                return;
            case 16:
                ((WakeLock) this.target).release();
                return;
            case 17: {
                final AdInfoPoller adPoller = (AdInfoPoller) this.target;
                Object pollerLock = AdInfoPoller.sharedLock;
                Objects.requireNonNull(adPoller);
                android.os.Process.setThreadPriority(10);
                // Loops until stopped is true; the not-available handler below sets it on the
                // fetcher's poller and interrupts that poller's thread.
                while (!adPoller.stopped) {
                    final AdInfoFetcher fetcher = (AdInfoFetcher) adPoller.fetcher;
                    // info holds the fetcher only for the null check; every path below replaces it
                    // with fetched info or null.
                    Object info = fetcher;
                    Objects.requireNonNull(info);
                    try {
                        info = AdvertisingIdClient.getAdvertisingIdInfo(fetcher.poller.context);
                    } catch (IllegalStateException e) {
                        AdLog.logException("IllegalStateException getting Advertising Id Info", e);
                        info = null;
                    } catch (PlayServicesRepairableException e) {
                        AdLog.logException("GooglePlayServicesRepairableException getting Advertising Id Info", e);
                        info = null;
                    } catch (IOException e) {
                        AdLog.logException("IOException getting Ad Id Info", e);
                        info = null;
                    } catch (PlayServicesNotAvailableException e) {
                        // Unlike the kind-9 loop, not-available stops the owning poller instead of
                        // only disabling fetches: stopped ends its loop and the interrupt breaks a
                        // pending wait on its thread.
                        final AdInfoPoller owner = fetcher.poller;
                        owner.stopped = true;
                        owner.thread.interrupt();
                        AdLog.logException("GooglePlayServicesNotAvailableException getting Advertising Id Info", e);
                        info = null;
                    } catch (Exception e) {
                        AdLog.logException("Unknown exception. Could not get the Advertising Id Info.", e);
                        info = null;
                    }
                    if (info != null) {
                        adPoller.info = (AdvertisingIdClient.Info) info;
                        adPoller.lastUpdateTime = System.currentTimeMillis();
                        AdLog.verbose("Obtained fresh AdvertisingId info from GmsCore.");
                    }
                    synchronized (adPoller) {
                        adPoller.notifyAll();
                    }
                    try {
                        synchronized (adPoller.lock) {
                            // Same 15-minute wait as kind 9; a notify on lock or an interrupt
                            // starts the next round early, unless stopped is set.
                            adPoller.lock.wait(900000L);
                        }
                    } catch (InterruptedException e) {
                        AdLog.verbose("sleep interrupted in AdvertiserDataPoller thread; continuing");
                    }
                }
                return;
            }
            case 19:
                notifyCanceled();
                return;
            case 20: {
                final IntentServiceConnection.BindRequest request = (IntentServiceConnection.BindRequest) this.target;
                final String action = request.intent.getAction();
                int length = String.valueOf(action).length();
                // length + 61 presizes the builder: 61 is the combined length of the two fixed
                // message parts, and String.valueOf counts a null action as "null".
                Log.w("FirebaseInstanceId", new StringBuilder(length + 61).append("Service took too long to process intent: ").append(action).append(" App may get closed.").toString());
                // The request is finished after the warning, so it is completed even though
                // processing took too long.
                request.finish();
                return;
            }
            case 21: {
                final com.google.firebase.installations.a_2 installations = (com.google.firebase.installations.a_2) this.target;
                Object instanceLock = com.google.firebase.installations.a_2.m;
                installations.b(false);
                return;
            }
            case 22:
                ((FirebaseMessaging.a_2) this.target).this$0.b.i();
                return;
            default:
                // Among the constructors only the PreferenceQueue one, kind 23, leads here.
                saveEntries();
        }
    }

    public DispatchTask(Runnable target) {
        this.kind = 0;
        this.target = target;
    }

    public DispatchTask(DataStore target) {
        this.kind = 4;
        this.target = target;
    }

    public DispatchTask(PendingResult target) {
        this.kind = 5;
        this.target = target;
    }

    public DispatchTask(SignInCoordinator target) {
        this.kind = 6;
        this.target = target;
    }

    public DispatchTask(BillingConnection target) {
        this.kind = 1;
        this.target = target;
    }

    public DispatchTask(AcknowledgeHandler target) {
        this.kind = 3;
        this.target = target;
    }

    public DispatchTask(BackgroundTransition target) {
        this.kind = 15;
        this.target = target;
    }

    public DispatchTask(BillingResponseListener target) {
        this.kind = 2;
        this.target = target;
    }

    public DispatchTask(AdInfoPoller target) {
        this.kind = 17;
        this.target = target;
    }

    public DispatchTask(com.google.firebase.installations.a_2 target) {
        this.kind = 21;
        this.target = target;
    }

    public DispatchTask(TaskSource target) {
        this.kind = 19;
        this.target = target;
    }

    public DispatchTask(IntentServiceConnection.BindRequest target) {
        this.kind = 20;
        this.target = target;
    }

    public DispatchTask(AnalyticsClient target) {
        this.kind = 7;
        this.target = target;
    }

    public DispatchTask(Task target) {
        this.kind = 8;
        this.target = target;
    }

    public DispatchTask(AdvertiserDataPoller target) {
        this.kind = 9;
        this.target = target;
    }

    public DispatchTask(AnalyticsService target) {
        this.kind = 10;
        this.target = target;
    }

    public DispatchTask(TagManager target) {
        this.kind = 11;
        this.target = target;
    }

    /**
     * Used by case 11, which wraps itself; case 12 then expects this argument's target to be a
     * TagManager.
     */
    public DispatchTask(DispatchTask target) {
        this.kind = 12;
        this.target = target;
    }

    public DispatchTask(ComponentCallbacks target) {
        this.kind = 13;
        this.target = target;
    }

    public DispatchTask(BackendEmitter target) {
        this.kind = 14;
        this.target = target;
    }

    public DispatchTask(WakeLock target) {
        this.kind = 16;
        this.target = target;
    }

    public DispatchTask(FirebaseMessaging.a_2 target) {
        this.kind = 22;
        this.target = target;
    }

    /**
     * Kind 23 has no case of its own and runs saveEntries through the default branch.
     */
    public DispatchTask(PreferenceQueue target) {
        this.kind = 23;
        this.target = target;
    }

    /**
     * The listener is read and called under the source's lock, so code using that lock cannot
     * change it between the null check and the call; a null listener is skipped.
     */
    private void notifyCanceled() {
        synchronized (((TaskSource) this.target).lock) {
            if (((TaskSource) this.target).listener != null) {
                ((CanceledListener) ((TaskSource) this.target).listener).onCanceled();
            }
        }
    }

    /**
     * Rewrites the whole queue under key: each entry is followed by separator, so entries a and b
     * with separator "," store "a,b,".
     */
    private void saveEntries() {
        PreferenceQueue queue = (PreferenceQueue) this.target;
        // The entries lock is held through building and the synchronous commit, so the saved
        // string matches the list as seen by code that locks entries.
        synchronized (queue.entries) {
            SharedPreferences.Editor editor = queue.preferences.edit();
            StringBuilder sb = new StringBuilder();
            Iterator iterator = queue.entries.iterator();
            while (iterator.hasNext()) {
                sb.append((String) iterator.next());
                sb.append(queue.separator);
            }
            editor.putString(queue.key, sb.toString()).commit();
        }
    }
}
