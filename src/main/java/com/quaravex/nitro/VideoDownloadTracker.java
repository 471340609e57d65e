package com.quaravex.nitro;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.google.android.exoplayer2.l_2;
import com.google.android.exoplayer2.s_2;
import com.google.android.exoplayer2.upstream.p_2;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.LoggerManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

import m8.w_2;

import n3.f_2;
import n3.i0_2;
import n3.m_2;

import o4.c0_2;
import o4.e_2;
import o4.h_2;
import o4.j_2;
import o4.n_2;
import o4.o_2;
import o4.u_2;
import o4.v_2;

import q4.i_2;
import q4.o0_2;
import q4.p0_2;
import q4.t_2;

import q5.e0_2;

import t3.q_2;
import t3.r_2;

/** Tracks media that has been downloaded. */
public class VideoDownloadTracker {

    /**
     * Called after the in-memory map changes, once for each updated or removed entry.
     */
    public interface Listener {
        void onDownloadsChanged();
    }

    private static final String TAG = "DownloadTracker";

    private final Context context;
    private final p_2.b_2 httpDataSourceFactory;
    private final CopyOnWriteArraySet<Listener> listeners;
    /**
     * Keyed by the URI from each entry's request. A later entry for the same URI replaces the
     * earlier one.
     */
    private final HashMap<Uri, e_2> downloads;
    private final n_2 downloadIndex;

    /**
     * Only one helper is live at a time. Starting a new download releases the previous one.
     */
    private StartDownloadDialogHelper startDownloadDialogHelper;

    public VideoDownloadTracker(
            Context context,
            p_2.b_2 httpDataSourceFactory,
            o_2 downloadManager) {
        // Only the application context is kept, so a caller's activity context is not retained
        // here.
        this.context = context.getApplicationContext();
        this.httpDataSourceFactory = httpDataSourceFactory;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        downloadIndex = downloadManager.b;
        // The manager listener is registered before the stored entries are loaded. Both write to
        // the same map, and a later callback for a URI overwrites the loaded entry.
        downloadManager.a(new DownloadManagerListener());
        loadDownloads();
    }

    public void addListener(Listener listener) {
        Objects.requireNonNull(listener);
        listeners.add(listener);
    }

    /**
     * Prepares the item and hands it to a new StartDownloadDialogHelper. The download starts from
     * that helper's callbacks, not here. A null rendererFactory gives an empty capabilities array.
     */
    public void downloadVideo(l_2 mediaItem, i0_2 rendererFactory, HashMap<String, Object> article, String preferredAudioLanguage){
        if (startDownloadDialogHelper != null) {
            startDownloadDialogHelper.release();
        }
        int ignoredHelperValue = o4.l_2.n;
        l5.c_2.e_2 parametersBuilder = l5.c_2.d_2.b(context).a();
        parametersBuilder.A = true;
        l5.c_2.d_2 trackSelectorParameters = parametersBuilder.b();
        l_2.e_2 playbackProperties = mediaItem.b;
        Objects.requireNonNull(playbackProperties);
        int contentType = e0_2.J(playbackProperties.a, playbackProperties.b);
        // Content type 3 is handled without a media source. Every other type needs
        // httpDataSourceFactory, which is checked next.
        boolean isProgressive = contentType == 3;
        q5.a_2.b(isProgressive || httpDataSourceFactory != null);
        t_2 mediaSource = null;
        // For type 3 mediaSource stays null, so StartDownloadDialogHelper posts the preparation
        // instead of building it from a source.
        if (!isProgressive) {
            i_2 mediaSourceFactory = new i_2(httpDataSourceFactory, v3.n_2.f);
            mediaSourceFactory.e = null;
            mediaSource = mediaSourceFactory.c(mediaItem);
        }
        com.google.android.exoplayer2.t_2[] rendererCapabilities;
        if (rendererFactory != null) {
            // Renderers are created only to read their capabilities. The array gets one entry per
            // renderer.
            Handler handler = e0_2.o();
            s_2[] renderers = ((f_2) rendererFactory).a(handler, new j_2(), new o4.k_2(), h_2.h, o4.i_2.h);
            rendererCapabilities = new com.google.android.exoplayer2.t_2[renderers.length];
            for (int i = 0; i < renderers.length; i++) {
                rendererCapabilities[i] = renderers[i].v();
            }
        } else {
            rendererCapabilities = new com.google.android.exoplayer2.t_2[0];
        }
        o4.l_2 downloadHelper =
                new o4.l_2(
                        mediaItem,
                        mediaSource,
                        trackSelectorParameters,
                        rendererCapabilities);
        startDownloadDialogHelper =
                new StartDownloadDialogHelper(
                        downloadHelper, mediaItem, article, preferredAudioLanguage);
    }

    /**
     * Returns null for an unknown URI and for an entry whose b is 4. This is the same rule
     * isDownloaded uses.
     */
    public u_2 getDownloadRequest(Uri uri) {
        e_2 download = downloads.get(uri);
        return download != null && download.b != 4 ? download.a : null;
    }

    /** Returns whether a media item has been downloaded. */
    public boolean isDownloaded(l_2 mediaItem) {
        // Throws if the item has no playback properties.
        e_2 download = downloads.get(Objects.requireNonNull(mediaItem.b).a);
        return download != null && download.b != 4;
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Does nothing when no entry is known for the URI. The map entry is removed later, in
     * onDownloadRemoved, not here.
     */
    public void removeVideo(l_2 mediaItem) {
        e_2 download = downloads.get(Objects.requireNonNull(mediaItem.b).a);
        if(download != null){
            v_2.sendRemoveDownload(context, com.quaravex.nitro.VideoDownloadService.class, download.a.h, false);
        }
    }

    /**
     * Runs once, from the constructor. An IOException is only logged, and the map keeps whatever
     * was read before the failure.
     */
    private void loadDownloads(){
        try {
            o4.g_2 loadedDownloads = ((o4.c_2) downloadIndex).g(new int[0]);
            try {
                while (loadedDownloads.C()) {
                    e_2 download = ((o4.c_2.b_2) loadedDownloads).b();
                    downloads.put(download.a.i, download);
                }
            } catch (Throwable e) {
                try {
                    ((o4.c_2.b_2) loadedDownloads).h.close();
                } catch (Throwable closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
            ((o4.c_2.b_2) loadedDownloads).h.close();
        } catch (IOException e) {
            LoggerManager.warn("Failed to query downloads", e);
        }
    }

    /**
     * Keeps the map in step with the manager and passes changes on to listeners. All other
     * callbacks are ignored.
     */
    public class DownloadManagerListener implements o_2.d_2 {

        private DownloadManagerListener() {}

        @Override
        public void onInitialized(o_2 downloadManager) {
            // Do nothing.
        }

        @Override
        public void onDownloadChanged(
                o_2 downloadManager, e_2 download, Exception finalException) {
            downloads.put(download.a.i, download);
            // The copy-on-write set iterates a snapshot, so a listener may add or remove listeners
            // during the callback.
            for (Iterator<Listener> iterator = listeners.iterator(); iterator.hasNext(); ){
                Listener listener = iterator.next();
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onDownloadRemoved(o_2 downloadManager, e_2 download) {
            // Listeners are notified even when the URI had no entry.
            downloads.remove(download.a.i);
            for (Iterator<Listener> iterator = listeners.iterator(); iterator.hasNext();){
                Listener listener = iterator.next();
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onDownloadsPausedChanged(o_2 downloadManager, boolean downloadsPaused) {
            // Do nothing.
        }

        @Override
        public void onWaitingForRequirementsChanged(
                o_2 downloadManager, boolean waitingForRequirements) {
            // Do nothing.
        }

        @Override
        public void onIdle(o_2 downloadManager) {
            // Do nothing.
        }

        @Override
        public void onRequirementsStateChanged(
                o_2 downloadManager, p4.a_2 requirements, int notMetRequirements) {
            // Do nothing.
        }
    }

    /**
     * Receives the preparation result and fetches an offline license when a format carries DRM
     * data. It then reselects tracks and sends the request to the download service.
     */
    public final class StartDownloadDialogHelper
            implements o4.l_2.a_2 {

        private final o4.l_2 downloadHelper;
        private final l_2 mediaItem;
        private final HashMap<String, Object> articleData;
        private final String preferredAudioLanguage;

        private WidevineOfflineLicenseFetchTask widevineOfflineLicenseFetchTask;
        private l5.e_2.a_2 mappedTrackInfo;
        private byte[] keySetId;

        public StartDownloadDialogHelper(
                o4.l_2 downloadHelper,
                l_2 mediaItem,
                HashMap<String, Object> article,
                String preferredAudioLanguage) {
            this.downloadHelper = downloadHelper;
            this.mediaItem = mediaItem;
            this.articleData = article;
            this.preferredAudioLanguage = preferredAudioLanguage;
            // Register this helper as the callback and start preparing the download helper.
            q5.a_2.e(downloadHelper.h == null);
            downloadHelper.h = this;
            t_2 mediaSource = downloadHelper.b;
            if (mediaSource != null) {
                downloadHelper.i = new o4.l_2.e_2(mediaSource, downloadHelper);
            } else {
                downloadHelper.f.post(new m_2(downloadHelper, this));
            }
        }

        /**
         * The pending license task is cancelled without interrupting it. A cancelled AsyncTask
         * does not run onPostExecute, so no download follows.
         */
        public void release() {
            downloadHelper.b();
            if (widevineOfflineLicenseFetchTask != null) {
                widevineOfflineLicenseFetchTask.cancel(false);
            }
        }

        /**
         * The stored ID is what buildDownloadRequest puts into the request. After storing it, the
         * flow continues as for unprotected content.
         */
        private void onOfflineLicenseFetched(o4.l_2 helper, byte[] keySetId) {
            this.keySetId = keySetId;
            onDownloadPrepared(helper);
        }

        /**
         * Only informs the user and logs the error. No download is started.
         */
        private void onOfflineLicenseFetchedError(t3.e_2.a_2 e) {
            Toast.makeText(context, R.string.download_start_error_offline_license, Toast.LENGTH_LONG).show();
            LoggerManager.error("Failed to fetch offline DRM license", e);
        }

        // DownloadHelper.Callback implementation.

        @Override
        public void onPrepared(o4.l_2 helper) {
            com.google.android.exoplayer2.k_2 format = getFirstFormatWithDrmInitData(helper);
            if (format == null) {
                onDownloadPrepared(helper);
                return;
            }

            // The content is DRM protected. We need to acquire an offline license.
            if (e0_2.a < 18) {
                Toast.makeText(context, ExtensionsKt.localize(context.getString(R.string.error_drm_unsupported_before_api_18)), Toast.LENGTH_LONG).show();
                LoggerManager.error("Downloading DRM protected content is not supported on API versions below 18");
                return;
            }
            if (!hasSchemaData(format.v)) {
                // There is no usable protection scheme.
                Toast.makeText(context, ExtensionsKt.localize(ExtensionsKt.getString(R.string.download_start_error_offline_license)), Toast.LENGTH_LONG).show();
                LoggerManager.error(TAG, "Downloading content where DRM scheme data is not located in the manifest is not supported");
                return;
            }
            // Fetch the offline license in the background before starting the download.
            l_2.d_2 drmConfiguration = mediaItem.b.c;
            widevineOfflineLicenseFetchTask =
                    new WidevineOfflineLicenseFetchTask(
                            format,
                            drmConfiguration.b,
                            drmConfiguration.c,
                            httpDataSourceFactory,
                            this,
                            helper);
            // The fetch runs off the main thread, and the result comes back through onPostExecute.
            widevineOfflineLicenseFetchTask.execute();
        }

        @Override
        public void onPrepareError(o4.l_2 helper, IOException e) {
            // Only this exception type is reported as live content. Every other error gets the
            // generic message.
            boolean isLiveContent = e instanceof o4.l_2.d_2;
            Toast.makeText(
                    context,
                    ExtensionsKt.localize(isLiveContent ? R.string.download_live_unsupported : R.string.download_start_error),
                    Toast.LENGTH_LONG)
                    .show();
            String logMessage =
                    isLiveContent ? "Downloading live content unsupported" : "Failed to start download";
            LoggerManager.error(logMessage, e);
        }

        // Internal methods.

        private void onDownloadPrepared(o4.l_2 helper) {
            // With zero periods there is nothing to select, so the whole stream is requested and
            // the helper released.
            if (helper.a() == 0) {
                LoggerManager.debug("No periods found. Downloading entire stream.");
                startDownload();
                downloadHelper.b();
                return;
            }

            q5.a_2.e(downloadHelper.g);
            mappedTrackInfo = downloadHelper.k[/* periodIndex= */ 0];
            if (!TrackSelectionDialog.willHaveContent(mappedTrackInfo)) {
                LoggerManager.debug("No dialog content. Downloading entire stream.");
                startDownload();
                downloadHelper.b();
                return;
            }
            // Uses the same builder settings as downloadVideo, plus the preferred audio language
            // in a.
            l5.c_2.e_2 parametersBuilder = l5.c_2.d_2.b(context).a();
            parametersBuilder.a = preferredAudioLanguage;
            parametersBuilder.A = true;
            l5.c_2.d_2 parameters = parametersBuilder.b();
            for (int i = 0; i < downloadHelper.a(); i++) {
                // Clear the track selections of this period.
                q5.a_2.e(downloadHelper.g);
                // Period i is cleared for every renderer index before reselecting, so earlier
                // selections are not kept.
                for (int j = 0; j < downloadHelper.d.length; j++) {
                    downloadHelper.l[i][j].clear();
                }
                // Select tracks of this period with the new parameters.
                q5.a_2.e(downloadHelper.g);
                downloadHelper.c.i(parameters);
                downloadHelper.c(i);
            }
            u_2 downloadRequest = buildDownloadRequest();
            // With no stream keys nothing is sent to the service.
            if (downloadRequest.k.isEmpty()) {
                return;
            }
            startDownload(downloadRequest);
        }

        /**
         * The request ID is the article's "id" value, not the URI. Example: an article with id
         * "42" gives request ID "42" for any URI. The value must be a String, and the title must
         * be non-null.
         */
        private u_2 buildDownloadRequest() {
            o4.l_2 helper = downloadHelper;
            String id = (String) articleData.get("id");
            String title = mediaItem.c.a;
            Objects.requireNonNull(title);
            byte[] data = e0_2.H(title);
            l_2.e_2 playbackProperties = helper.a;
            Uri uri = playbackProperties.a;
            String mimeType = playbackProperties.b;
            l_2.d_2 drmConfiguration = playbackProperties.c;
            byte[] keySetId =
                    drmConfiguration != null ? drmConfiguration.a() : null;
            String customCacheKey = helper.a.e;
            u_2 downloadRequest;
            // Without a media source the request carries an empty key list.
            if (helper.b == null) {
                m8.b_2<Object> emptyListIterator = m8.m_2.i;
                m8.m_2 emptyStreamKeys = w_2.l;
                downloadRequest = new u_2(
                        id,
                        uri,
                        mimeType,
                        emptyStreamKeys,
                        keySetId,
                        customCacheKey,
                        data);
            } else {
                q5.a_2.e(helper.g);
                List<c0_2> keys = new ArrayList<>();
                List<l5.g_2> trackSelectionsForPeriod = new ArrayList<>();
                // Stream keys from all periods are concatenated. The per-period selection list is
                // reused and cleared on each pass.
                for (int i = 0; i < helper.l.length; i++) {
                    trackSelectionsForPeriod.clear();
                    for (int j = 0; j < helper.l[i].length; j++) {
                        trackSelectionsForPeriod.addAll(helper.l[i][j]);
                    }
                    List<c0_2> streamKeys = helper.i.p[i].n(trackSelectionsForPeriod);
                    keys.addAll(streamKeys);
                }
                downloadRequest = new u_2(
                        id,
                        uri,
                        mimeType,
                        keys,
                        keySetId,
                        customCacheKey,
                        data);
            }
            // The request is rebuilt so its key set ID is always this helper's keySetId. That
            // value is null unless a license was fetched, and it replaces the one read from the
            // DRM configuration.
            u_2 request = new u_2(
                    downloadRequest.h,
                    downloadRequest.i,
                    downloadRequest.j,
                    downloadRequest.k,
                    this.keySetId,
                    downloadRequest.m,
                    downloadRequest.n);
            return request;
        }

        private void startDownload() {
            startDownload(buildDownloadRequest());
        }

        private void startDownload(u_2 downloadRequest) {
            v_2.sendAddDownload(context, com.quaravex.nitro.VideoDownloadService.class, downloadRequest, false);
            // The article is marked as downloading as soon as the request is sent, not when the
            // service confirms it.
            Library.getStateManager().startOperation(articleData, ArticleState.DOWNLOADING);
        }

        /**
         * Returns the first format with DRM data in period order. Returns null when no format has
         * DRM data or there are no periods.
         */
        private com.google.android.exoplayer2.k_2 getFirstFormatWithDrmInitData(o4.l_2 helper) {
            for (int periodIndex = 0; periodIndex < helper.a(); periodIndex++) {
                com.google.android.exoplayer2.k_2 format = getFirstFormatWithDrmInitData(helper, periodIndex);
                if (format != null) {
                    return format;
                }
            }
            return null;
        }

        private com.google.android.exoplayer2.k_2 getFirstFormatWithDrmInitData(o4.l_2 helper, int periodIndex) {
            q5.a_2.e(helper.g);
            l5.e_2.a_2 mappedTrackInfo = helper.k[periodIndex];
            for (int i = 0; i < mappedTrackInfo.a; i++) {
                p0_2 trackGroupArray = mappedTrackInfo.d[i];
                for (int j = 0; j < trackGroupArray.h; j++) {
                    o0_2 trackGroup = trackGroupArray.i[j];
                    for (int k = 0; k < trackGroup.h; k++) {
                        com.google.android.exoplayer2.k_2 format = trackGroup.i[k];
                        if (format.v != null) {
                            return format;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * True when any of the k entries returns true from a(). With zero entries it is false.
         */
        private boolean hasSchemaData(t3.d_2 drmInitData) {
            for (int i = 0; i < drmInitData.k; i++) {
                if (drmInitData.h[i].a()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Static, so it holds no implicit tracker reference. onPostExecute runs on the main thread and
     * calls the dialog helper.
     */
    public static final class WidevineOfflineLicenseFetchTask extends AsyncTask<Void, Void, Void> {

        private final com.google.android.exoplayer2.k_2 format;
        private final Uri licenseUri;
        private final p_2.b_2 httpDataSourceFactory;
        private final StartDownloadDialogHelper dialogHelper;
        private final o4.l_2 downloadHelper;

        private t3.e_2.a_2 drmSessionException;
        private Map<String, String> requestHeaders;
        private byte[] keySetId;

        public WidevineOfflineLicenseFetchTask(
                com.google.android.exoplayer2.k_2 format,
                Uri licenseUri,
                Map<String, String> requestHeaders,
                p_2.b_2 httpDataSourceFactory,
                StartDownloadDialogHelper dialogHelper,
                o4.l_2 downloadHelper) {
            this.format = format;
            this.licenseUri = licenseUri;
            this.requestHeaders = requestHeaders;
            this.httpDataSourceFactory = httpDataSourceFactory;
            this.dialogHelper = dialogHelper;
            this.downloadHelper = downloadHelper;
        }

        @Override
        public Void doInBackground(Void... voids) {
            String defaultUrl = licenseUri.toString();
            t3.s_2 drmCallback =
                    new t3.s_2(defaultUrl, /* forceDefaultLicenseUrl= */ false, httpDataSourceFactory);
            // Each header from the DRM configuration is added to the license request. A null map
            // adds none.
            if (requestHeaders != null) {
                for (String key : requestHeaders.keySet()) {
                    drmCallback.d(key, requestHeaders.get(key));
                }
            }
            int ignoredDrmValue = r_2.d;
            t3.c_2 drmSessionManager = new t3.c_2(n3.c_2.d,
                            q_2.a,
                            drmCallback,
                            new HashMap<>(),
                            false,
                            new int[0],
                                /* multiSession= */ false,
                            new com.google.android.exoplayer2.upstream.m_2(),
                            300000L,
                            null);
            t3.w_2 offlineLicenseHelper = new t3.w_2(drmSessionManager, new t3.h_2.a_2());
            try {
                byte[] licenseKeySetId;
                synchronized (offlineLicenseHelper) {
                    q5.a_2.b(format.v != null);
                    licenseKeySetId = offlineLicenseHelper.a(2, null, format);
                }
                keySetId = licenseKeySetId;
            } catch (t3.e_2.a_2 e) {
                // Only this exception type is kept for onPostExecute. Any other exception leaves
                // doInBackground.
                drmSessionException = e;
            } finally {
                // Runs whether the fetch succeeded or failed.
                offlineLicenseHelper.c.quit();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // An error takes priority. Otherwise keySetId is passed on and the download continues.
            if (drmSessionException != null) {
                dialogHelper.onOfflineLicenseFetchedError(drmSessionException);
            } else {
                q5.a_2.g(keySetId);
                dialogHelper.onOfflineLicenseFetched(downloadHelper, keySetId);
            }
        }
    }
}
