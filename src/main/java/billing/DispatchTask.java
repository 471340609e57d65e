/*
 * Bundles many unrelated deferred actions into one Runnable. Each constructor records a kind
 * number and two operands, target and owner, and run() switches on kind, casts them back and
 * performs the matching work. The actions cover billing callbacks, future timeouts, job
 * completion, measurement delivery, messenger connect and timeout handling, sign-in results,
 * analytics hit delivery and service events, tag container evaluation, loading and preview, app
 * measurement start-up, and task continuations and listeners. The state the actions touch belongs
 * to the objects passed in or to static helpers, and locking comes from those objects' locks and
 * monitors. A task must be built with the constructor that matches its kind, because run() casts
 * target and owner without checking their types.
 */
package billing;

import measurement.AppInfo;
import measurement.UploadWorker;
import measurement.ConsentHelper;
import measurement.InitRequest;
import measurement.ServiceBinding;
import measurement.BundleComponent;
import measurement.UploadComponent;
import measurement.ServiceEventRequest;
import measurement.ReceiverCheck;
import measurement.PreferenceStore;
import measurement.ComponentHelper;
import measurement.FlagKey;
import measurement.FlagDefaults;
import measurement.ComponentTwo;
import measurement.UploadManager;
import measurement.ScreenInfo;
import measurement.BatchRunner;
import measurement.AnalyticsLogger;
import measurement.JobScheduler;
import measurement.BatchTask;
import measurement.CollectorComponent;
import measurement.ThrottledJob;
import measurement.EventCollector;
import measurement.AppConfig;
import measurement.ConsentSettings;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.quaravex.nitro.billing.BillingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import analytics.EventInterceptor;
import analytics.ContainerLoader;
import analytics.ComponentCallbacks;
import analytics.TrackerFields;
import analytics.EventRecord;
import analytics.Logger;
import analytics.BackendEmitter;
import analytics.HitRecord;
import analytics.LoadedContainer;
import analytics.ServiceResponse;
import analytics.RuntimeConfig;
import analytics.TagService;
import analytics.ValueConverter;
import analytics.ContainerRuntime;
import analytics.ContainerLoadRequest;
import analytics.ContainerOptions;
import analytics.TagEvent;
import analytics.ThrottleState;
import analytics.UploadTask;
import analytics.VersionInfo;
import analytics.TagManagerController;
import analytics.MeasurementListener;
import analytics.ContainerFunctions;
import analytics.AnalyticsContext;
import analytics.DeviceInfo;
import analytics.AnalyticsClient;
import analytics.ClientHolder;
import analytics.ServiceConnector;
import analytics.ServiceCallback;

import config.ServerRepository;
import config.FeatureFlags;
import config.AppSettings;
import config.RemoteFlags;

import connection.SignInCallbacks;
import connection.SignInCoordinator;
import markers.SignatureMarker;
import markers.SuccessSignatureMarker;
import messaging.ConnectionTask;
import messaging.MessengerBinder;
import messaging.MessengerConnection;
import messaging.MessengerRequest;
import messaging.RequestResult;
import playbilling.BillingLogger;
import results.ConnectionOutcome;
import scheduling.ContainerLoadTimeout;
import signin.SignInResponse;
import tasks.CompletionListener;
import tasks.ContinuationRunner;
import tasks.DefaultExecutors;
import tasks.FailureListener;
import tasks.ListenerRunner;
import tasks.SuccessListener;
import tasks.TaskExecutionException;
import tasks.TaskHandle;
import threads.ThreadChecks;
import tracking.ExecutorHolder;
import tracking.MeasurementAction;
import tracking.MeasurementConfig;
import tracking.MeasurementEvent;
import tracking.MeasurementSubscriber;
import wrappers.Wrappers;

/**
 * Runnable that performs one of several deferred actions; {@link #kind} selects which one.
 */
public final class DispatchTask implements Runnable {
    /**
     * Selects the branch of run(). Values 0 to 28 have their own cases; every other value,
     * including the 29 set by the success-listener constructor, falls through to notifySuccess.
     */
    public final int kind;
    /**
     * Main operand of the action, whose type depends on kind: for example a Uri for kind 14, a
     * Future for kind 2, or a TaskHandle for kinds 25 to 29.
     */
    public final Object target;
    /**
     * Object the action works on or reports to, such as a controller, client or listener holder.
     * For kind 2 it is a callback and for kind 5 an IBinder, and run() checks both for null before
     * using them.
     */
    public final Object owner;

    /**
     * Kind 6: a request timeout for a messenger connection. When the task runs, it reads only the
     * request's id and looks the request up again on the connection. If the request is no longer
     * pending, nothing happens.
     */
    public DispatchTask(MessengerConnection connection, MessengerRequest request) {
        kind = 6;
        target = connection;
        owner = request;
    }

    /**
     * Handles a preview Uri in two locked phases. The first phase checks the controller's state,
     * registers the preview and resets the bound service. The second phase runs the controller's
     * initialization again so that a container gets loaded. An early return in the first phase
     * leaves the controller's flags as they were.
     */
    private void loadPreview() {
        String uri = String.valueOf((Uri) target);
        Logger.debug(new StringBuilder(uri.length() + 25).append("Preview requested to uri ").append(uri).toString());
        TagManagerController tagManager;
        synchronized (((TagManagerController) owner).lock) {
            // According to its log text, state 2 means initialization is still in progress. This
            // same task is therefore added to deferredTasks, and the preview is not applied now.
            if (((TagManagerController) owner).state == 2) {
                Logger.debug("Still initializing. Defer preview container loading.");
                ((TagManagerController) owner).deferredTasks.add(this);
                return;
            }

            // getContainerInfo yields a pair whose second element the second phase uses as a file
            // name. Only the first element, the container id, matters here. A null id ends the
            // preview with a warning.
            String containerId = (String) ((TagManagerController) owner).getContainerInfo().first;

            if (containerId == null) {
                Logger.warn("Preview failed (no container found)");
                return;
            }

            // setPreview decides whether this Uri can be used with the container id. When it
            // returns false, only a warning is logged, and the current version keeps running.
            if (!((TagManagerController) owner).previewManager.setPreview(containerId, (Uri) target)) {
                uri = String.valueOf((Uri) target);
                Logger.warn(new StringBuilder(uri.length() + 73).append("Cannot preview the app with the uri: ").append(uri).append(". Launching current version instead.").toString());
                return;
            }

            // If the controller has not finished initializing, the preview stays registered with
            // previewManager, but nothing is loaded from here.
            if (!((TagManagerController) owner).initialized) {
                uri = String.valueOf((Uri) target);
                Logger.debug(new StringBuilder(uri.length() + 84).append("Deferring container loading for preview uri: ").append(uri).append("(Tag Manager has not been initialized).").toString());
                return;
            }
            uri = String.valueOf((Uri) target);

            Logger.info(new StringBuilder(uri.length() + 36).append("Starting to load preview container: ").append(uri).toString());
            TagService service = ((TagManagerController) owner).serviceConnection;
            boolean reset = false;

            // The service is reset only while it is connected. A disconnected service and a
            // RemoteException both leave reset false, and the preview then stops before any
            // controller state changes.
            if (service.isConnected()) {
                try {
                    service.binder.reset();
                    reset = true;
                } catch (RemoteException e) {
                    Logger.logException("Error in resetting service", e);
                }
            }

            if (!reset) {
                Logger.warn("Failed to reset TagManager service for preview");
                return;
            }

            ((TagManagerController) owner).initialized = false;
            tagManager = (TagManagerController) owner;
            tagManager.state = 1;
        }
        Logger.debug("Initializing Tag Manager.");
        long startTime = System.currentTimeMillis();
        // The lock is released and then taken again, so another thread can finish initialization
        // in between. In that case the initialized check turns this phase into a no-op and skips
        // the timing log.
        synchronized (tagManager.lock) {
            if (tagManager.initialized) {
                return;
            }
            // The finally block marks the controller initialized on every exit from the try,
            // including the manifest and missing-container paths. A failed attempt is therefore
            // not retried by a later call to this method.
            try {
                // Initialization requires TagManagerService to be enabled in the app manifest.
                // Otherwise only a warning is logged, although the finally block still sets
                // initialized.
                if (!TagManagerController.isServiceEnabled(tagManager.context, "com.google.android.gms.tagmanager.TagManagerService")) {
                    Logger.warn("Tag Manager fails to initialize (TagManagerService not enabled in the manifest)");
                    return;
                }
                Pair pair = tagManager.getContainerInfo();
                String containerId = (String) pair.first;
                String fileName = (String) pair.second;
                // Both the container id and the file name must be non-null. If either is missing,
                // no loader starts and the event handler is not installed.
                if (containerId != null && fileName != null) {
                    Logger.info(containerId.length() != 0 ? "Loading container ".concat(containerId) : new String("Loading container "));
                    // The container is loaded on the controller's executor. Separately, a
                    // ContainerLoadTimeout is scheduled 5000 ms later on its scheduler, whether or
                    // not the load has finished by then.
                    tagManager.executor.execute(new ContainerLoader(tagManager, containerId, fileName));
                    tagManager.scheduler.schedule(new ContainerLoadTimeout(tagManager), 5000L, TimeUnit.MILLISECONDS);
                    // handlerInstalled makes sure the listener, the interceptor and the component
                    // callbacks are registered at most once per controller, even when a preview
                    // reinitializes it. The flag is set before the proxy calls, so a
                    // RemoteException from either call is reported but never retried.
                    if (!tagManager.handlerInstalled) {
                        Logger.info("Installing Tag Manager event handler.");
                        tagManager.handlerInstalled = true;

                        try {
                            tagManager.measurementProxy.setEventHandler(new MeasurementListener(tagManager));
                        } catch (RemoteException e) {
                            ValueConverter.reportError("Error communicating with measurement proxy: ", e, tagManager.context);
                        }
                        try {
                            tagManager.measurementProxy.setEventInterceptor(new EventInterceptor(tagManager));
                        } catch (RemoteException e) {
                            ValueConverter.reportError("Error communicating with measurement proxy: ", e, tagManager.context);
                        }
                        tagManager.context.registerComponentCallbacks(new ComponentCallbacks(tagManager));
                        Logger.info("Tag Manager event handler installed.");
                    }
                } else {
                    Logger.warn("Tag Manager's event handler WILL NOT be installed (no container loaded)");
                }
            } finally {
                tagManager.initialized = true;
            }
        }
        // Elapsed time covers only the second phase, in milliseconds. Early returns inside the
        // lock skip this log.
        long elapsed = System.currentTimeMillis() - startTime;
        Logger.info(new StringBuilder(53).append("Tag Manager initilization took ").append(elapsed).append("ms").toString());
    }

    /**
     * Chooses between removing and setting a conditional property, depending on whether the job's
     * property value is null. In both cases the manager must know the job's package, otherwise
     * nothing is done.
     */
    private void routeUpdate() {
        UploadManager upload;
        ((BatchRunner) owner).uploadManager.verifyInitialized();
        if (((BatchTask) target).property.getValue() == null) {
            upload = ((BatchRunner) owner).uploadManager;
            BatchTask job = (BatchTask) target;
            AppInfo appInfo = upload.getAppInfo(job.packageName);
            if (appInfo != null) {
                upload.removeConditionalProperty(job, appInfo);
            }
            return;
        }
        upload = ((BatchRunner) owner).uploadManager;
        BatchTask job = (BatchTask) target;
        AppInfo appInfo = upload.getAppInfo(job.packageName);
        if (appInfo != null) {
            upload.setConditionalProperty(job, appInfo);
        }
    }

    /**
     * Sends the current screen to the bound service. A null ScreenInfo is still sent, with id 0
     * and a null name and class, together with the package name. A missing service or a
     * RemoteException is only logged.
     */
    private void sendScreenName() {
        com.google.android.gms.measurement.internal.p_2 client = (com.google.android.gms.measurement.internal.p_2) owner;
        com.google.android.gms.measurement.internal.d_2 service = client.d;
        if (service == null) {
            client.a.a().f.log("Failed to send current screen to service");
            return;
        }

        try {
            ScreenInfo screen = (ScreenInfo) target;
            if (screen == null) {
                service.a0(0L, null, null, client.a.a.getPackageName());
            } else {
                service.a0(screen.screenId, screen.screenName, screen.screenClass, client.a.a.getPackageName());
            }

            ((com.google.android.gms.measurement.internal.p_2) owner).u();
        } catch (RemoteException e) {
            ((com.google.android.gms.measurement.internal.p_2) owner).a.a().f.logValue("Failed to send current screen to the service", e);
        }
    }

    private void notifyServiceDisconnected() {
        com.google.android.gms.measurement.internal.p_2.s(((ServiceBinding) owner).serviceClient, (ComponentName) target);
    }

    /**
     * Queues the runnable on the upload manager and then immediately calls runPendingTasks. The
     * pendingTasks list is created lazily on first use.
     */
    private void addPendingCallback() {
        ((UploadManager) target).verifyInitialized();
        UploadManager upload = (UploadManager) target;
        Runnable job = (Runnable) owner;
        upload.host.d().j();
        if (upload.pendingTasks == null) {
            upload.pendingTasks = new ArrayList<>();
        }
        upload.pendingTasks.add(job);
        ((UploadManager) target).runPendingTasks();
    }

    /**
     * Builds the upload components in a fixed order, initializing each one before storing it on
     * the manager. It then marks the manager ready, prepares storage and starts it. A mismatch
     * between componentsInitialized and componentsExpected is only logged, and start-up continues
     * anyway.
     */
    private void initUploadComponents() {
        UploadManager upload = (UploadManager) owner;
        ServiceEventRequest request = (ServiceEventRequest) target;

        upload.host.d().j();
        CollectorComponent collector = new CollectorComponent(upload);
        collector.initialize();
        upload.collectorComponent = collector;
        // The host's flag provider is replaced by the manager's own before the remaining
        // components are built.
        upload.host.g.flagProvider = upload.flagProvider;
        UploadComponent uploadComponent = new UploadComponent(upload);
        uploadComponent.initialize();
        upload.uploadComponent = uploadComponent;
        BundleComponent bundleComponent = new BundleComponent(upload);
        bundleComponent.initialize();
        upload.bundleComponent = bundleComponent;
        ComponentTwo componentTwo = new ComponentTwo(upload);
        componentTwo.initialize();
        upload.componentTwo = componentTwo;
        ComponentHelper componentHelper = new ComponentHelper(upload);
        componentHelper.initialize();
        upload.componentHelper = componentHelper;
        upload.uploadWorker = new UploadWorker(upload);
        if (upload.componentsInitialized != upload.componentsExpected) {
            upload.host.a().f.logValues("Not all upload components initialized", upload.componentsInitialized, upload.componentsExpected);
        }

        // ready is set before storage().prepare() and start(), so both calls see a manager already
        // flagged ready.
        upload.ready = true;

        upload = (UploadManager) owner;
        upload.host.d().j();
        upload.storage().prepare();
        if (upload.host.q().e.a() == 0L) {
            upload.host.q().e.b(upload.host.n.b());
        }
        upload.start();
    }

    private void handleEvent() {
        ((AppMeasurementDynamiteService) owner).a.s().r((ServerRepository) target);
    }

    /**
     * Runs a continuation that returns a plain value and completes resultTask with it. If the
     * source task was canceled, resultTask is canceled and the continuation is never called. The
     * continuation runs outside any lock here.
     */
    private void executeContinuation() {
        if (((TaskHandle) target).isCanceled()) {
            ((ContinuationRunner) owner).resultTask.setCanceled();
            return;
        }
        Object result;
        try {
            result = ((ContinuationRunner) owner).continuation.then((TaskHandle) target);
        } catch (TaskExecutionException failure) {
            // A TaskExecutionException is unwrapped when its cause is an Exception, so resultTask
            // carries the original failure. If the cause is an Error or null, the wrapper itself
            // is stored.
            if (failure.getCause() instanceof Exception) {
                ((ContinuationRunner) owner).resultTask.setException((Exception) failure.getCause());
                return;
            }
            ((ContinuationRunner) owner).resultTask.setException(failure);
            return;
        } catch (Exception exception) {
            ((ContinuationRunner) owner).resultTask.setException(exception);
            return;
        }
        ((ContinuationRunner) owner).resultTask.setResult(result);
    }

    /**
     * Runs a continuation that returns another task and links resultTask to it. resultTask is
     * completed later by the runner acting as listener on the returned task, not here, except when
     * the continuation throws or returns null.
     */
    private void continueWith() {
        TaskHandle next;
        try {
            next = (TaskHandle) ((ContinuationRunner) owner).continuation.then((TaskHandle) target);
        } catch (TaskExecutionException failure) {
            if (failure.getCause() instanceof Exception) {
                ((ContinuationRunner) owner).resultTask.setException((Exception) failure.getCause());
                return;
            }
            ((ContinuationRunner) owner).resultTask.setException(failure);
            return;
        } catch (Exception exception) {
            ((ContinuationRunner) owner).resultTask.setException(exception);
            return;
        }
        // A continuation here must return a task. A null return becomes a NullPointerException
        // failure on resultTask instead of being dereferenced.
        if (next == null) {
            NullPointerException nullPointerException = new NullPointerException("Continuation returned null");
            ((ContinuationRunner) owner).resultTask.setException(nullPointerException);
            return;
        }
        // The runner is registered as success, failure and cancel listener on the returned task,
        // all on DefaultExecutors.immediate, so exactly one of its callbacks finishes resultTask.
        Executor executor = DefaultExecutors.immediate;
        next.addSuccessListener(executor, (ContinuationRunner) owner);
        next.addFailureListener(executor, (ContinuationRunner) owner);
        next.addCancelListener(executor, (ContinuationRunner) owner);
    }

    /**
     * Each notify method reads the listener under the runner's lock and skips the call when the
     * listener is null. A listener cleared under that lock is not called afterwards, and the
     * callback itself runs while the lock is held.
     */
    private void notifyComplete() {
        synchronized (((ListenerRunner) owner).lock) {
            if ((CompletionListener) ((ListenerRunner) owner).listener != null) {
                ((CompletionListener) ((ListenerRunner) owner).listener).onComplete((TaskHandle) target);
            }
        }
    }

    /**
     * Passes the task's exception to the FailureListener. Tasks of kind 28 come here.
     */
    private void notifyResult() {
        synchronized (((ListenerRunner) owner).lock) {
            if ((FailureListener) ((ListenerRunner) owner).listener != null) {
                ((FailureListener) ((ListenerRunner) owner).listener).onFailure(((TaskHandle) target).getException());
            }
        }
    }

    /**
     * Passes the task's result to the SuccessListener. This is reached through the default branch
     * of run().
     */
    private void notifySuccess() {
        synchronized (((ListenerRunner) owner).lock) {
            if ((SuccessListener) ((ListenerRunner) owner).listener != null) {
                ((SuccessListener) ((ListenerRunner) owner).listener).onSuccess(((TaskHandle) target).getResult());
            }
        }
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                // Kind 0: passes the setup result to the listener while holding the holder's lock.
                // If the listener has already been cleared, the result is dropped.
                synchronized (((SetupCallbackHolder) owner).lock) {
                    if (((SetupCallbackHolder) owner).listener != null) {
                        ((SetupCallbackHolder) owner).listener.onBillingSetupFinished((StringFormat) target);
                    }
                }
                return;
            // Kind 1: the exception only reaches the log. The acknowledge callback always receives
            // the fixed BillingResponses.errorResult, whatever the exception was.
            case 1: {
                String s = String.valueOf((Exception) target);
                BillingLogger.warn("BillingClient", new StringBuilder(s.length() + 32).append("Error acknowledge purchase; ex: ").append(s).toString());
                StringFormat result = BillingResponses.errorResult;
                BillingManager.onAcknowledgeResult(result);
                return;
            }
            case 2:
                // Kind 2 acts as a watchdog. If the future is still running when this task fires,
                // it is cancelled with interruption and the optional callback runs. A future that
                // has already finished or been cancelled is left alone, and the callback is not
                // run.
                if (!((Future) target).isDone() && !((Future) target).isCancelled()) {
                    ((Future) target).cancel(true);
                    BillingLogger.warn("BillingClient", "Async task is taking too long, cancel it!");
                    Runnable callback = (Runnable) owner;
                    if (callback != null) {
                        callback.run();
                    }
                }
                return;
            case 3: {
                JobService service = (JobInfoSchedulerService) target;
                JobParameters params = (JobParameters) owner;
                // Passing false to jobFinished tells the platform JobScheduler that this job does
                // not need to be rescheduled.
                service.jobFinished(params, false);
                return;
            }
            case 4: {
                MeasurementEvent event = (MeasurementEvent) target;
                MeasurementConfig config = event.config;
                TrackerFields trackingHelper = event.getData(TrackerFields.class);
                // A missing client id is filled in from the context's client id provider. An id
                // that is already set is kept.
                if (TextUtils.isEmpty(trackingHelper.clientId)) {
                    trackingHelper.clientId = config.analyticsContext.getClientIdProvider().getClientId();
                }
                // The advertising id is fetched only when collectAdId is on and no id is set yet.
                // If the ad info is null, adTargetingEnabled ends up false.
                if (config.collectAdId && TextUtils.isEmpty(trackingHelper.advertisingId)) {
                    AnalyticsContext analyticsContext = config.analyticsContext;
                    AnalyticsContext.checkInitialized(analyticsContext.deviceInfo);
                    DeviceInfo deviceInfo = analyticsContext.deviceInfo;
                    trackingHelper.advertisingId = deviceInfo.getAdvertisingId();
                    deviceInfo.verifyInitialized();
                    AdvertisingIdClient.a_2 adInfo = deviceInfo.getAdvertisingInfo();
                    trackingHelper.adTargetingEnabled = adInfo != null && !adInfo.b;
                }
                // Subscribers see the event after the ids have been filled in and before any
                // action delivers it.
                for (MeasurementSubscriber subscriber : ((ExecutorHolder) owner).subscribers) {
                    subscriber.onMeasurement((MeasurementEvent) target);
                }
                MeasurementEvent measurement = (MeasurementEvent) target;
                com.google.android.gms.common.internal.i_2.g("deliver should be called from worker thread");
                com.google.android.gms.common.internal.i_2.b(measurement.submitted, "Measurement must be submitted");
                List<MeasurementAction> list = measurement.actions;
                // Actions are deduplicated by Uri, and in list order the first action for each Uri
                // wins. For example, with actions A and B sharing one Uri and C using another,
                // only A and C deliver. An empty action list delivers nothing.
                if (!list.isEmpty()) {
                    HashSet hashset = new HashSet<>();
                    for (MeasurementAction action : list) {
                        Uri uri = action.getUri();
                        if (!hashset.contains(uri)) {
                            hashset.add(uri);
                            action.deliver(measurement);
                        }
                    }
                }
                return;
            }
            // Kind 5 runs when the messenger service binds, all while holding the connection's
            // monitor. A null binder, or a RemoteException while wrapping it, fails the connection
            // with code 0. Otherwise the connection moves to state 2, and a ConnectionTask with
            // argument 1 is queued on the client's executor.
            case 5: {
                MessengerConnection connection = (MessengerConnection) target;
                IBinder binder = (IBinder) owner;
                synchronized (connection) {
                    if (binder == null) {
                        connection.fail(0, "Null service connection");
                    } else {
                        try {
                            connection.messenger = new MessengerBinder(binder);
                        } catch (RemoteException remoteException) {
                            connection.fail(0, remoteException.getMessage());
                            return;
                        }
                        connection.state = 2;
                        ((ScheduledExecutorService) connection.client.executor).execute(new ConnectionTask(connection, 1));
                    }
                }
                return;
            }
            // Kind 6: the request is looked up by id under the connection's monitor. If a reply
            // raced the timeout and already removed the request, nothing happens. A request that
            // is still pending is removed and failed with code 3, and then releaseIfIdle is
            // called.
            case 6: {
                MessengerConnection connection = (MessengerConnection) target;
                int requestId = ((MessengerRequest) owner).requestId;
                synchronized (connection) {
                    MessengerRequest request = connection.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", new StringBuilder(31).append("Timing out request: ").append(requestId).toString());
                        connection.pendingRequests.remove(requestId);
                        request.fail(new RequestResult(3, "Timed out waiting for response"));
                        connection.releaseIfIdle();
                    }
                }
                return;
            }
            // Kind 7: sign-in counts as successful only when both the connection result and the
            // resolve-account result succeed. A resolve failure is logged with Log.wtf and passed
            // to the callbacks. Every path disconnects the sign-in client before returning.
            case 7: {
                SignInCoordinator coordinator = (SignInCoordinator) owner;
                SignInResponse response = (SignInResponse) target;
                ConnectionOutcome connectionResult = response.connectionResult;
                if (connectionResult.isSuccess()) {
                    com.google.android.gms.common.internal.j_2 resolveResponse = response.resolveResponse;
                    ConnectionOutcome resolveResult = resolveResponse.j;
                    if (!resolveResult.isSuccess()) {
                        String s = String.valueOf(resolveResult);
                        Log.wtf("SignInCoordinator", new StringBuilder(s.length() + 48).append("Sign-in succeeded with resolve account failure: ").append(s).toString(), new Exception());
                        ((com.google.android.gms.common.api.internal.c_2.b_2) coordinator.callbacks).b(resolveResult);
                        coordinator.signInClient.disconnect();
                        return;
                    }
                    SignInCallbacks signInCallbacks = coordinator.callbacks;
                    com.google.android.gms.common.internal.e_2 accountAccessor = resolveResponse.i();
                    Set<Scope> scopes = coordinator.scopes;
                    com.google.android.gms.common.api.internal.c_2.b_2 serverCallbacks = (com.google.android.gms.common.api.internal.c_2.b_2) signInCallbacks;
                    // The account accessor and scopes are stored on the callbacks whenever both
                    // are non-null. A null accessor or null scope set is reported instead as a
                    // ConnectionOutcome with code 4.
                    if (accountAccessor != null && scopes != null) {
                        serverCallbacks.c = accountAccessor;
                        serverCallbacks.d = scopes;
                        if (serverCallbacks.e) {
                            serverCallbacks.a.d(accountAccessor, scopes);
                        }
                    } else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        serverCallbacks.b(new ConnectionOutcome(4));
                    }
                } else {
                    ((com.google.android.gms.common.api.internal.c_2.b_2) coordinator.callbacks).b(connectionResult);
                }
                coordinator.signInClient.disconnect();
                return;
            }
            // Kind 8 delivers one analytics hit. It first checks the worker thread and
            // initialization, may attach a throttled "_m" value, then tries the service connection
            // and falls back to the local hit store.
            case 8: {
                AnalyticsClient client = (AnalyticsClient) ((ClientHolder) owner).client;
                HitRecord hit = (HitRecord) target;

                // A null hit fails here with a NullPointerException before any logging or
                // delivery.
                Objects.requireNonNull(hit, "null reference");
                ExecutorHolder.checkWorkerThread();
                client.verifyInitialized();

                // Missing network permissions are only logged. Delivery still goes ahead.
                if (client.networkPermissionsMissing) {
                    client.logDebug("Hit delivery not possible. Missing network permissions. See http://goo.gl/8Rd3yj for instructions");
                } else {
                    client.logVerbose("Delivering hit", hit);
                }

                // The throttle is consulted only when the hit has no "_m" value yet. A hit that
                // already has one keeps it, and the throttle state is not touched.
                if (TextUtils.isEmpty(hit.getParam("_m", ""))) {
                    ThrottleState throttle = client.getConfig().throttle;
                    long startTime = throttle.getStartTime();
                    long elapsed;
                    // A start time of 0 counts as zero elapsed time. Math.abs keeps the distance
                    // non-negative if the clock has moved backwards.
                    if (startTime == 0L) {
                        elapsed = 0L;
                    } else {
                        elapsed = Math.abs(startTime - throttle.store.getClock().currentTimeMillis());
                    }
                    long interval = throttle.interval;
                    Pair pair = null;

                    // Worked case with interval 1000: an elapsed time of 600 leaves the throttle
                    // untouched. An elapsed time of 1500 reads the stored value and time and then
                    // calls reset. An elapsed time of 2500 is more than twice the interval, so it
                    // only calls reset and the stored pair is never built.
                    if (elapsed >= interval) {
                        if (elapsed > interval << 1) {
                            throttle.reset();
                        } else {
                            String value = throttle.store.preferences.getString(throttle.valueKey(), null);
                            long time = throttle.store.preferences.getLong(throttle.timeKey(), 0L);
                            throttle.reset();

                            // A pair is built only when a stored value exists and its time is
                            // positive. reset() has already run before this check in either case.
                            if (value != null && time > 0L) {
                                pair = new Pair<>(value, time);
                            }
                        }
                    }

                    // The "_m" value is the time, a colon, then the value; for example, time 1200
                    // and value abc give 1200:abc. The params are copied into a new map and a new
                    // HitRecord is built, so the map of the original hit is not changed.
                    if (pair != null) {
                        Long second = (Long) pair.second;
                        String first = (String) pair.first;
                        String timeText = String.valueOf(second);
                        String mValue = new StringBuilder(String.valueOf(first).length() + timeText.length() + 1).append(timeText).append(":").append(first).toString();
                        HashMap hitParams = new HashMap<>(hit.params);
                        hitParams.put("_m", mValue);
                        hit = new HitRecord(client, hitParams, hit.hitTime, hit.useSecure, hit.hitId, hit.adsenseId, hit.commands);
                    }
                }
                // connectIfNeeded runs before send. If send returns false, the hit is written to
                // hitStore and a dispatch is scheduled. If the database insert fails, the hit is
                // dropped and reported to the monitor as discarded.
                client.connectIfNeeded();

                if (client.serviceConnector.send(hit)) {
                    client.logDebug("Hit sent to the device AnalyticsService for delivery");
                } else {
                    try {
                        client.hitStore.insert(hit);
                        client.scheduleDispatch();
                    } catch (SQLiteException e) {
                        client.logError("Delivery failed to save hit to a database", e);
                        client.getMonitor().reportDiscarded(hit, "deliver: failed to insert hit to database");
                    }
                }

                return;
            }
            case 9:
                ((AnalyticsClient) ((ClientHolder) owner).client).processEvent((EventRecord) target);
                return;
            // Kind 10: a service response that arrives after a timeout is applied only while the
            // callback is not connected. The service reference is stored, the idle timer starts,
            // and the client is told it is connected. If the callback is already connected, the
            // response is ignored.
            case 10:
                if (!((ServiceConnector) owner).callback.isConnected()) {
                    ((ServiceConnector) owner).callback.logDebug("Connected to service after a timeout");

                    ServiceCallback serviceCallback = ((ServiceConnector) owner).callback;
                    ServiceResponse serviceResponse = (ServiceResponse) target;
                    ExecutorHolder.checkWorkerThread();
                    serviceCallback.service = serviceResponse;
                    serviceCallback.startIdleTimer();

                    ClientHolder clientHolder = serviceCallback.getClientHolder();

                    ExecutorHolder.checkWorkerThread();
                    ((AnalyticsClient) clientHolder.client).onServiceConnected();
                }
                return;
            case 11: {
                // Kind 11: only a disconnect that finds a non-null service does any work, because
                // that check is followed by clearing service. Later disconnects see null and do
                // nothing, so the warning is logged once per connection.
                ServiceCallback serviceCallback = ((ServiceConnector) owner).callback;
                ComponentName componentName = (ComponentName) target;
                ExecutorHolder.checkWorkerThread();
                if (serviceCallback.service != null) {
                    serviceCallback.service = null;
                    serviceCallback.logVerbose("Disconnected from device AnalyticsService", componentName);

                    ClientHolder clientHolder = serviceCallback.getClientHolder();

                    clientHolder.verifyInitialized();
                    ExecutorHolder.checkWorkerThread();
                    AnalyticsClient analyticsClient = (AnalyticsClient) clientHolder.client;
                    ExecutorHolder.checkWorkerThread();
                    analyticsClient.verifyInitialized();
                    analyticsClient.logWarning("Service disconnected");
                }
                return;
            }
            // Kind 12 routes an event by container state. State 2 evaluates its tags now, state 1
            // queues it in pendingEvents for kind 13 to process, and state 3 forwards passthrough
            // events to the measurement proxy and discards the rest. Any other state drops the
            // event without logging.
            case 12:
                if (((LoadedContainer) owner).state == 2) {
                    String s = String.valueOf(((TagEvent) target).name);
                    Logger.debug(s.length() != 0 ? "Evaluating tags for event ".concat(s) : new String("Evaluating tags for event "));
                    ((LoadedContainer) owner).runtime.evaluateTags((TagEvent) target);
                } else if (((LoadedContainer) owner).state == 1) {
                    ((LoadedContainer) owner).pendingEvents.add((TagEvent) target);
                    String event = ((TagEvent) target).name;
                    Logger.debug(new StringBuilder(String.valueOf(event).length() + 30).append("Added event ").append(event).append(" to pending queue.").toString());
                } else if (((LoadedContainer) owner).state == 3) {
                    String event = ((TagEvent) target).name;
                    Logger.debug(new StringBuilder(String.valueOf(event).length() + 61).append("Failed to evaluate tags for event ").append(event).append(" (container failed to load)").toString());

                    TagEvent tagEvent = (TagEvent) target;
                    // After a failed container load, only passthrough events reach the measurement
                    // proxy, logged under the "app" origin with their own timestamp. A
                    // RemoteException is reported with the container's context.
                    if (tagEvent.passthrough) {
                        try {
                            ((LoadedContainer) owner).measurementProxy.logEvent("app", tagEvent.name, tagEvent.params, tagEvent.getTimestamp());
                            event = ((TagEvent) target).name;
                            Logger.debug(new StringBuilder(String.valueOf(event).length() + 38).append("Logged passthrough event ").append(event).append(" to Firebase.").toString());
                        } catch (RemoteException e) {
                            ValueConverter.reportError("Error logging event with measurement proxy:", e, ((LoadedContainer) owner).context);
                        }
                    } else {
                        String s = String.valueOf(tagEvent.name);
                        Logger.debug(s.length() != 0 ? "Discarded non-passthrough event ".concat(s) : new String("Discarded non-passthrough event "));
                    }
                }
                return;
            case 13: {
                ContainerLoadRequest request = (ContainerLoadRequest) target;
                VersionInfo info = (VersionInfo) request.result.runtimeData;
                ContainerFunctions containerFunctions = request.functions;
                LoadedContainer holder = (LoadedContainer) owner;

                // firstLoad is captured before the new runtime replaces any old one. Only the very
                // first load can take the immediate-reload path below.
                boolean firstLoad = holder.runtime == null;
                ContainerOptions options = holder.options;
                holder.runtime = new ContainerRuntime(options.appContext, options.containerId, info, containerFunctions, options.dispatcher, options.functionRegistry);
                ((LoadedContainer) owner).state = 2;

                String containerId = ((LoadedContainer) owner).containerId;
                Logger.debug(new StringBuilder(String.valueOf(containerId).length() + 48).append("Container ").append(containerId).append(" loaded during runtime initialization.").toString());

                List<TagEvent> eventList = ((LoadedContainer) owner).pendingEvents;
                if (eventList != null) {
                    for (TagEvent event : eventList) {
                        String s = String.valueOf(event.name);
                        Logger.debug(s.length() != 0 ? "Evaluating tags for pending event ".concat(s) : new String("Evaluating tags for pending event "));
                        ((LoadedContainer) owner).runtime.evaluateTags(event);
                    }
                    ((LoadedContainer) owner).pendingEvents = null;
                }
                ((LoadedContainer) owner).runtime.initialize();
                String s = String.valueOf(((LoadedContainer) owner).containerId);
                Logger.debug(s.length() != 0 ? "Runtime initialized successfully for container ".concat(s) : new String("Runtime initialized successfully for container "));

                long loadedAt = ((ContainerLoadRequest) target).result.loadedAt;
                // expiry is loadedAt plus 43,200,000 ms (12 hours) plus the value of
                // config.randomDelay(7200000, 259200000). For example, a loadedAt of 0 with a
                // random part of 7,200,000 gives 50,400,000.
                long expiry = ((LoadedContainer) owner).config.randomDelay(7200000L, 259200000L) + 43200000L + loadedAt;
                // On a first load from source 1, with reloading allowed and an expiry already in
                // the past, the reload is scheduled right away. The delay is 0, or
                // randomDelay(10000, 600000) plus 10000 ms when the stored FORBIDDEN_COUNT is not
                // zero. Math.max treats a negative stored count as 0.
                if (firstLoad) {
                    LoadedContainer container = (LoadedContainer) owner;
                    if (container.reloadAllowed && ((ContainerLoadRequest) target).source == 1 && expiry < container.clock.currentTimeMillis()) {
                        RuntimeConfig runtimeConfig = container.config;
                        LoadedContainer.scheduleReload(container,
                                Math.max(0L, runtimeConfig.getPreferences().getLong("FORBIDDEN_COUNT", 0L)) != 0L
                                        ? runtimeConfig.randomDelay(10000L, 600000L) + 10000L : 0L);
                        return;
                    }
                }
                LoadedContainer container = (LoadedContainer) owner;
                // Otherwise the reload waits until expiry, but never less than 900,000 ms (15
                // minutes). For example, an expiry already 300,000 ms in the past still gives a
                // delay of 900,000.
                LoadedContainer.scheduleReload(container, Math.max(900000L, expiry - container.clock.currentTimeMillis()));
                return;
            }
            case 14:
                loadPreview();
                return;
            case 15:
                // Kind 15 fans the event out as a kind 12 task on each loaded container's own
                // executor. If no container is loaded, the event is logged as an error and
                // dropped.
                if (((BackendEmitter) owner).containers.isEmpty()) {
                    Logger.error("TagManagerBackend emit called without loaded container.");
                } else {
                    for (LoadedContainer container : ((BackendEmitter) owner).containers.values()) {
                        TagEvent tagEvent = (TagEvent) target;
                        container.executor.execute(new DispatchTask(container, tagEvent));
                    }
                }
                return;
            // Kind 16 moves off the main thread by reposting itself through the scheduler. On
            // another thread, scheduledAt is read and then cleared, and the job executes only if
            // the value was non-zero. If this task is posted twice before it runs, the job
            // therefore executes once.
            case 16: {
                ((JobScheduler) target).checkThread();
                if (ThreadChecks.isMainThread()) {
                    ((JobScheduler) target).scheduler().post(this);
                } else {
                    boolean scheduled = ((ThrottledJob) owner).scheduledAt != 0L;
                    ((ThrottledJob) owner).scheduledAt = 0L;
                    if (scheduled) {
                        ((ThrottledJob) owner).execute();
                    }
                }
                return;
            }
            // Kind 17 starts app measurement in two stages. First it builds and registers the core
            // components and marks the service initialized. Then it settles consent, the
            // first-open time and app id changes, and when enabled it starts collection and queues
            // an upload task.
            case 17: {
                com.google.android.gms.measurement.internal.l_2 measurementService = (com.google.android.gms.measurement.internal.l_2) owner;
                InitRequest init = (InitRequest) target;
                measurementService.d().j();
                EventCollector collector = new EventCollector(measurementService);
                collector.start();
                measurementService.v = collector;
                com.google.android.gms.measurement.internal.e_2 identity = new com.google.android.gms.measurement.internal.e_2(measurementService, init.componentVersion);
                identity.l();
                measurementService.w = identity;
                com.google.android.gms.measurement.internal.g_2 networkDispatcher = new com.google.android.gms.measurement.internal.g_2(measurementService);
                networkDispatcher.l();
                measurementService.t = networkDispatcher;
                com.google.android.gms.measurement.internal.p_2 screenTracker = new com.google.android.gms.measurement.internal.p_2(measurementService);
                screenTracker.l();
                measurementService.u_3 = screenTracker;
                measurementService.l.p();
                measurementService.h.p();
                measurementService.x = new com.google.android.gms.measurement.internal.n_2(measurementService, 1);
                com.google.android.gms.measurement.internal.e_2 component = measurementService.w;
                if (component.b) {
                    // Initializing the identity component a second time throws
                    // IllegalStateException, and the rest of this task does not run.
                    throw new IllegalStateException("Can't initialize twice");
                }
                component.n();
                component.a.G.incrementAndGet();
                component.b = true;
                AnalyticsLogger logger = measurementService.a().l;
                measurementService.g.getVersion();
                logger.logValue("App measurement initialized, version", 39000L);
                measurementService.a().l.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String gmpAppId = identity.o();
                if (TextUtils.isEmpty(measurementService.b)) {
                    if (measurementService.t().J(gmpAppId)) {
                        measurementService.a().l.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                    } else {
                        logger = measurementService.a().l;
                        String valueOf = String.valueOf(gmpAppId);
                        logger.log(valueOf.length() != 0 ? "To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ".concat(valueOf) : new String("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app "));
                    }
                }

                measurementService.a().m.log("Debug-level message logging enabled");
                // A mismatch in the component counts is only logged, and y is set to true in
                // either case.
                if (measurementService.F != measurementService.G.get()) {
                    measurementService.a().f.logValues("Not all components initialized", measurementService.F, measurementService.G.get());
                }

                measurementService.y = true;

                com.google.android.gms.measurement.internal.l_2 measurementService2 = (com.google.android.gms.measurement.internal.l_2) owner;
                AppSettings appSettings = ((InitRequest) target).appSettings;
                measurementService2.d().j();
                FeatureFlags.load();
                AppConfig appConfig = measurementService2.g;
                FlagKey<Boolean> consentFlag = FlagDefaults.consentEnabled;
                // Consent is handled only when the consent flag is on. Handling starts from the
                // stored consent settings and the stored consent_source, which is 100 when the key
                // is absent.
                if (appConfig.getFlag(null, consentFlag)) {
                    ConsentSettings consentSettings = measurementService2.q().u();
                    com.google.android.gms.measurement.internal.j_2 preferences = measurementService2.q();
                    preferences.j();
                    int consentSource = preferences.q().getInt("consent_source", 100);
                    AppConfig manifestConfig = measurementService2.g;
                    FlagKey<Boolean> manifestConsentFlag = FlagDefaults.manifestConsentDefaults;
                    ConsentSettings newConsent;
                    // With manifest consent defaults enabled, both manifest values are read. If at
                    // least one of them is present and q().t(20) returns true, they become the new
                    // consent with source 20.
                    if (manifestConfig.getFlag(null, manifestConsentFlag)) {
                        AppConfig adConfig = measurementService2.g;
                        FeatureFlags.load();
                        Boolean adStorage;
                        if (!adConfig.getFlag(null, manifestConsentFlag)) {
                            adStorage = null;
                        } else {
                            adStorage = adConfig.getManifestFlag("google_analytics_default_allow_ad_storage");
                        }
                        AppConfig analyticsConfig = measurementService2.g;
                        FeatureFlags.load();
                        Boolean analyticsStorage;
                        if (!analyticsConfig.getFlag(null, manifestConsentFlag)) {
                            analyticsStorage = null;
                        } else {
                            analyticsStorage = analyticsConfig.getManifestFlag("google_analytics_default_allow_analytics_storage");
                        }
                        int newSource;
                        if (adStorage == null && analyticsStorage == null || !measurementService2.q().t(20)) {
                            // Otherwise, a non-empty app id with stored source 30 or 40 resets
                            // consent to UNSET at source 20, and consentSettings keeps the stored
                            // value. Failing that, extras that parse to anything other than UNSET
                            // are applied at source 40, provided q().t(40) returns true.
                            if (!TextUtils.isEmpty(measurementService2.b().p()) && (consentSource == 30 || consentSource == 40)) {
                                measurementService2.s().setConsent(ConsentSettings.UNSET, 20, measurementService2.H);
                                newConsent = null;
                                newSource = 100;
                            } else if (appSettings != null && appSettings.extras != null && measurementService2.q().t(40)) {
                                newConsent = ConsentSettings.fromBundle(appSettings.extras);
                                if (!newConsent.equals(ConsentSettings.UNSET)) {
                                    newSource = 40;
                                } else {
                                    newConsent = null;
                                    newSource = 100;
                                }
                            } else {
                                newConsent = null;
                                newSource = 100;
                            }
                        } else {
                            newConsent = new ConsentSettings(adStorage, analyticsStorage);
                            newSource = 20;
                        }
                        // consentSettings is replaced only when a new consent was chosen, so
                        // applyConsent below gets either the new settings or the stored ones.
                        if (newConsent != null) {
                            measurementService2.s().setConsent(newConsent, newSource, measurementService2.H);
                            consentSettings = newConsent;
                        }
                    } else if (appSettings != null && appSettings.extras != null && measurementService2.q().t(40)) {
                        newConsent = ConsentSettings.fromBundle(appSettings.extras);
                        if (!newConsent.equals(ConsentSettings.UNSET)) {
                            measurementService2.s().setConsent(newConsent, 40, measurementService2.H);
                            consentSettings = newConsent;
                        }
                    }
                    measurementService2.s().applyConsent(consentSettings);
                }
                if (measurementService2.q().e.a() == 0L) {
                    measurementService2.q().e.b(measurementService2.n.b());
                }

                // The first-open time is written only while the stored value is 0, so later starts
                // keep the first value.
                if (Long.valueOf(measurementService2.q().j.a()).longValue() == 0L) {
                    measurementService2.a().n.logValue("Persisting first open", measurementService2.H);
                    measurementService2.q().j.b(measurementService2.H);
                }

                ConsentHelper consentTracker = measurementService2.s().consentTracker;
                if (consentTracker.isPending() && consentTracker.isExpired()) {
                    consentTracker.host.q().z.b(null);
                }

                // On this branch nothing is started. The permission and registration checks only
                // write to the log.
                if (!measurementService2.l()) {
                    if (measurementService2.j()) {
                        if (!measurementService2.t().G("android.permission.INTERNET")) {
                            measurementService2.a().f.log("App is missing INTERNET permission");
                        }
                        if (!measurementService2.t().G("android.permission.ACCESS_NETWORK_STATE")) {
                            measurementService2.a().f.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        // Receiver and service registration are checked only for apps that are
                        // neither instant apps nor package-side.
                        if (!Wrappers.forContext(measurementService2.a).isInstantApp() && !measurementService2.g.isPackageSide()) {
                            if (!ReceiverCheck.isReceiverEnabled(measurementService2.a)) {
                                measurementService2.a().f.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!com.google.android.gms.measurement.internal.r_2.F(measurementService2.a)) {
                                measurementService2.a().f.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        measurementService2.a().f.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    appIdCheck:
                    {
                        // When both the GMP app id and the AdMob app id are empty, the labeled
                        // block is exited, and nothing is compared or stored.
                        if (TextUtils.isEmpty(measurementService2.b().p())) {
                            com.google.android.gms.measurement.internal.e_2 identityComponent = measurementService2.b();
                            identityComponent.k();
                            if (TextUtils.isEmpty(identityComponent.l)) {
                                break appIdCheck;
                            }
                        }

                        com.google.android.gms.measurement.internal.r_2 utils = measurementService2.t();
                        String currentGmpAppId = measurementService2.b().p();
                        com.google.android.gms.measurement.internal.j_2 storedPrefs = measurementService2.q();
                        storedPrefs.j();
                        String storedGmpAppId = storedPrefs.q().getString("gmp_app_id", null);
                        com.google.android.gms.measurement.internal.e_2 identityComponent = measurementService2.b();
                        identityComponent.k();
                        String adMobAppId = identityComponent.l;
                        com.google.android.gms.measurement.internal.j_2 adMobPrefs = measurementService2.q();
                        adMobPrefs.j();
                        // When utils.r returns true for the current and stored GMP and AdMob app
                        // ids, every stored preference is cleared, several components are reset,
                        // and then the first-open time is written again.
                        if (utils.r(currentGmpAppId, storedGmpAppId, adMobAppId, adMobPrefs.q().getString("admob_app_id", null))) {
                            measurementService2.a().l.log("Rechecking which service to use due to a GMP App Id change");

                            com.google.android.gms.measurement.internal.j_2 prefObj = measurementService2.q();
                            prefObj.j();
                            // enabled is read before the clear and written back afterwards, so
                            // this value survives the wipe. A null value is not written back.
                            Boolean enabled = prefObj.s();
                            SharedPreferences.Editor prefObjEdit = prefObj.q().edit();
                            prefObjEdit.clear();
                            prefObjEdit.apply();
                            if (enabled != null) {
                                prefObj.r(enabled);
                            }

                            measurementService2.v().n();
                            measurementService2.u_3.q();
                            measurementService2.u_3.n();
                            measurementService2.q().j.b(measurementService2.H);
                            measurementService2.q().l.b(null);
                        }

                        // The current ids are stored every time this block runs, so the next start
                        // has values to compare against.
                        com.google.android.gms.measurement.internal.j_2 pref0 = measurementService2.q();
                        String gmpAppId3 = measurementService2.b().p();
                        pref0.j();
                        SharedPreferences.Editor prefEdit = pref0.q().edit();
                        prefEdit.putString("gmp_app_id", gmpAppId3);
                        prefEdit.apply();
                        com.google.android.gms.measurement.internal.j_2 pref1 = measurementService2.q();
                        com.google.android.gms.measurement.internal.e_2 identity1 = measurementService2.b();
                        identity1.k();
                        String adMobAppId2 = identity1.l;
                        pref1.j();
                        SharedPreferences.Editor prefEdit2 = pref1.q().edit();
                        prefEdit2.putString("admob_app_id", adMobAppId2);
                        prefEdit2.apply();
                    }

                    FeatureFlags.load();
                    // With consent handling on and analytics storage not granted, the stored
                    // instance id value is passed null before it is copied into appInstanceId.
                    if (measurementService2.g.getFlag(null, consentFlag) && !measurementService2.q().u().isAnalyticsGranted()) {
                        measurementService2.q().l.b(null);
                    }

                    PreferenceStore preferenceStore = measurementService2.s();
                    String appInstanceId = measurementService2.q().l.a();
                    preferenceStore.appInstanceId.set(appInstanceId);

                    RemoteFlags.load();
                    // The rollout check looks for the remote config class by name. Only when that
                    // class is missing and a non-empty stored value exists does it log and clear
                    // the value.
                    if (measurementService2.g.getFlag(null, FlagDefaults.rolloutCheck)) {
                        com.google.android.gms.measurement.internal.n_2 classLoaderHolder = measurementService2.t();
                        try {
                            classLoaderHolder.a.a.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException e) {
                            if (!TextUtils.isEmpty(measurementService2.q().y.a())) {
                                measurementService2.a().i.log("Remote config removed with active feature rollouts");
                                measurementService2.q().y.b(null);
                            }
                        }
                    }

                    // When both app ids are empty, only the persisted flag is stored, and the
                    // method returns before collection, the service client and uploads are
                    // touched.
                    if (TextUtils.isEmpty(measurementService2.b().p())) {
                        com.google.android.gms.measurement.internal.e_2 identityComponent = measurementService2.b();
                        identityComponent.k();
                        if (TextUtils.isEmpty(identityComponent.l)) {
                            measurementService2.q().s.b(measurementService2.g.getFlag(null, FlagDefaults.persistedFlag));
                            return;
                        }
                    }
                    boolean collectionEnabled = measurementService2.j();
                    SharedPreferences sharedPreferences = measurementService2.q().c;
                    // deferred_analytics_collection is written only when the key is absent and the
                    // config has no collection override, and it stores the opposite of
                    // collectionEnabled. An existing value is never overwritten here.
                    if ((sharedPreferences == null || !sharedPreferences.contains("deferred_analytics_collection")) && !measurementService2.g.hasCollectionOverride()) {
                        measurementService2.q().v(!collectionEnabled);
                    }
                    // Collection starts only when it is enabled, but the upload task below is
                    // queued in either case.
                    if (collectionEnabled) {
                        measurementService2.s().startCollection();
                    }
                    measurementService2.r().d.a();
                    measurementService2.z().B(new AtomicReference<>());
                    com.google.android.gms.measurement.internal.p_2 serviceClient = measurementService2.z();
                    Bundle bundle = measurementService2.q().B.a();
                    serviceClient.j();
                    serviceClient.k();
                    AppInfo appInfo = serviceClient.x(false);
                    // The upload task carries app info built with x(false) and the bundle read
                    // from stored preferences just before.
                    serviceClient.v(new UploadTask(serviceClient, appInfo, bundle));
                }

                // Both branches of the enable check reach this, except for the early return above,
                // which stores the same flag itself.
                measurementService2.q().s.b(measurementService2.g.getFlag(null, FlagDefaults.persistedFlag));
                return;
            }
            case 18:
                routeUpdate();
                return;
            case 19:
                ((PreferenceStore) owner).setCollectionEnabled((Boolean) target, true);
                return;
            case 20:
                sendScreenName();
                return;
            case 21:
                notifyServiceDisconnected();
                return;
            case 22:
                addPendingCallback();
                return;
            case 23:
                initUploadComponents();
                return;
            case 24:
                handleEvent();
                return;
            case 25:
                executeContinuation();
                return;
            case 26:
                continueWith();
                return;
            case 27:
                notifyComplete();
                return;
            case 28:
                notifyResult();
                return;
            // Kind 29 and every unrecognised kind end up here.
            default:
                notifySuccess();
                return;
        }
    }

    /**
     * Kind 5: iBinder may be null, and run() then fails the connection with code 0.
     */
    public DispatchTask(MessengerConnection connection, IBinder iBinder) {
        kind = 5;
        target = connection;
        owner = iBinder;
    }

    /**
     * Kind 16: the job is stored as owner and the scheduler as target, which is the order run()
     * casts them back in.
     */
    public DispatchTask(ThrottledJob throttledJob, JobScheduler jobScheduler) {
        kind = 16;
        owner = throttledJob;
        target = jobScheduler;
    }

    public DispatchTask(BatchRunner batchRunner, BatchTask batchTask) {
        kind = 18;
        owner = batchRunner;
        target = batchTask;
    }

    public DispatchTask(PreferenceStore prefs, Boolean isEnabled) {
        kind = 19;
        owner = prefs;
        target = isEnabled;
    }

    public DispatchTask(ServiceBinding serviceBinding, ComponentName componentName) {
        kind = 21;
        owner = serviceBinding;
        target = componentName;
    }

    public DispatchTask(UploadManager upload, ServiceEventRequest request) {
        kind = 23;
        owner = upload;
        target = request;
    }

    /**
     * Kind 22 stores the upload manager in target and the runnable in owner, the reverse of the
     * kind 23 constructor above.
     */
    public DispatchTask(UploadManager upload, Runnable runnable) {
        kind = 22;
        target = upload;
        owner = runnable;
    }

    public DispatchTask(JobInfoSchedulerService service, JobParameters jobParams) {
        kind = 3;
        target = service;
        owner = jobParams;
    }

    public DispatchTask(AppMeasurementDynamiteService service, ServerRepository serverRepository) {
        kind = 24;
        owner = service;
        target = serverRepository;
    }

    public DispatchTask(com.google.android.gms.measurement.internal.l_2 measurementService, InitRequest init) {
        kind = 17;
        owner = measurementService;
        target = init;
    }

    public DispatchTask(com.google.android.gms.measurement.internal.p_2 screenTracker, ScreenInfo screen) {
        kind = 20;
        owner = screenTracker;
        target = screen;
    }

    /**
     * Kind 2: callback may be null, and then a timed-out future is only cancelled.
     */
    public DispatchTask(Future future, Runnable callback) {
        kind = 2;
        target = future;
        owner = callback;
    }

    public DispatchTask(BillingConnection client, Exception ex) {
        kind = 1;
        owner = client;
        target = ex;
    }

    public DispatchTask(SetupCallbackHolder listener, StringFormat stringFormat) {
        kind = 0;
        owner = listener;
        target = stringFormat;
    }

    public DispatchTask(SignInCoordinator signInCoordinator, SignInResponse signInResponse) {
        kind = 7;
        owner = signInCoordinator;
        target = signInResponse;
    }

    public DispatchTask(ContinuationRunner continuationRunner, TaskHandle task) {
        kind = 25;
        owner = continuationRunner;
        target = task;
    }

    /**
     * Kind 26: the marker argument is not stored. It only separates this constructor from the kind
     * 25 one, which has the same first two parameters.
     */
    public DispatchTask(ContinuationRunner continuationRunner, TaskHandle task, SignatureMarker marker) {
        kind = 26;
        owner = continuationRunner;
        target = task;
    }

    public DispatchTask(ListenerRunner listenerRunner, TaskHandle task) {
        kind = 27;
        owner = listenerRunner;
        target = task;
    }

    /**
     * Kind 28: as with kind 26, the marker only selects this constructor. These tasks pass the
     * task's exception to a FailureListener.
     */
    public DispatchTask(ListenerRunner listenerRunner, TaskHandle task, SignatureMarker marker) {
        kind = 28;
        owner = listenerRunner;
        target = task;
    }

    /**
     * Kind 29: the SuccessSignatureMarker selects this constructor. run() reaches these tasks
     * through its default branch.
     */
    public DispatchTask(ListenerRunner listenerRunner, TaskHandle task, SuccessSignatureMarker marker) {
        kind = 29;
        owner = listenerRunner;
        target = task;
    }

    public DispatchTask(ExecutorHolder util, MeasurementEvent measurementEvent) {
        kind = 4;
        owner = util;
        target = measurementEvent;
    }

    public DispatchTask(ClientHolder clientHolder, EventRecord eventRecord) {
        kind = 9;
        owner = clientHolder;
        target = eventRecord;
    }

    public DispatchTask(ClientHolder clientHolder, HitRecord hitParams) {
        kind = 8;
        owner = clientHolder;
        target = hitParams;
    }

    public DispatchTask(ServiceConnector connector, ComponentName name) {
        kind = 11;
        owner = connector;
        target = name;
    }

    public DispatchTask(ServiceConnector connector, ServiceResponse serviceResponse) {
        kind = 10;
        owner = connector;
        target = serviceResponse;
    }

    /**
     * Kind 12 tasks are also created by kind 15, one for each loaded container.
     */
    public DispatchTask(LoadedContainer holder, TagEvent tagEvent) {
        kind = 12;
        owner = holder;
        target = tagEvent;
    }

    /**
     * Kind 13: the request supplies the runtime data, functions, load time and source that decide
     * how the next reload is scheduled.
     */
    public DispatchTask(LoadedContainer holder, ContainerLoadRequest request) {
        kind = 13;
        owner = holder;
        target = request;
    }

    /**
     * Kind 14: if the task finds the controller still initializing, it adds itself to the
     * controller's deferredTasks.
     */
    public DispatchTask(TagManagerController tagManager, Uri uri) {
        kind = 14;
        owner = tagManager;
        target = uri;
    }

    public DispatchTask(BackendEmitter backendEmitter, TagEvent tagEvent) {
        kind = 15;
        owner = backendEmitter;
        target = tagEvent;
    }
}
