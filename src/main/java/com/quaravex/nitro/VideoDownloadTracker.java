/*
 * Keeps a map from content URI to ExoPlayer Download, filled once from the DownloadManager's index
 * at construction and then kept current by DownloadManagerListener, which notifies registered
 * Listeners after each change or removal. downloadVideo creates a StartDownloadDialogHelper, which
 * prepares a DownloadHelper. When preparation ends, DRM-protected content first gets a Widevine
 * offline license through a background AsyncTask. Track selections are then applied, and the
 * request goes to VideoDownloadService while the article's state is set to DOWNLOADING. Starting
 * another download releases the previous helper, so only the latest one can still start a
 * download.
 */
package com.quaravex.nitro;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.Requirements;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.LoggerManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tracks media that has been downloaded. */
public class VideoDownloadTracker {

    /**
     * Called after the downloads map has already been updated, so listeners can query isDownloaded
     * or getDownloadRequest right away.
     */
    public interface Listener {
        void onDownloadsChanged();
    }

    private static final String TAG = "DownloadTracker";

    private final Context context;
    private final HttpDataSource.Factory httpDataSourceFactory;
    /**
     * Iteration walks a snapshot, so a listener may add or remove listeners inside
     * onDownloadsChanged without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<Listener> listeners;
    /**
     * Keyed by request URI and holding failed downloads too; the public getters filter those out
     * by state.
     */
    private final HashMap<Uri, Download> downloads;
    private final DownloadIndex downloadIndex;

    /**
     * Holds only the helper from the latest downloadVideo call.
     */
    private StartDownloadDialogHelper startDownloadDialogHelper;

    public VideoDownloadTracker(
            Context context,
            HttpDataSource.Factory httpDataSourceFactory,
            DownloadManager downloadManager) {
        // Storing the application context keeps the tracker from holding an Activity that was
        // passed in.
        this.context = context.getApplicationContext();
        this.httpDataSourceFactory = httpDataSourceFactory;
        listeners = new CopyOnWriteArraySet<>();
        downloads = new HashMap<>();
        downloadIndex = downloadManager.getDownloadIndex();
        downloadManager.addListener(new DownloadManagerListener());
        // Reads the persisted index synchronously on the calling thread; on IOException the map
        // keeps whatever was read so far and only a warning is logged.
        loadDownloads();
    }

    public void addListener(Listener listener) {
        // A null listener is rejected at once with NullPointerException instead of failing later
        // during notification.
        Objects.requireNonNull(listener);
        listeners.add(listener);
    }

    public void downloadVideo(MediaItem mediaItem, RenderersFactory rendererFactory, HashMap<String, Object> article, String preferredAudioLanguage){
        // Releasing the previous helper also cancels its pending license task, so an older request
        // cannot reach startDownload after a newer one begins.
        if (startDownloadDialogHelper != null) {
            startDownloadDialogHelper.release();
        }
        // Progressive content needs no media source; any other type reads its manifest through
        // httpDataSourceFactory.
        DownloadHelper downloadHelper =
                DownloadHelper.forMediaItem(context, mediaItem, rendererFactory, httpDataSourceFactory);
        // The helper's constructor calls prepare, so creating it starts preparation; the result
        // arrives later in onPrepared or onPrepareError.
        startDownloadDialogHelper =
                new StartDownloadDialogHelper(
                        downloadHelper, mediaItem, article, preferredAudioLanguage);
    }

    /**
     * Returns null for an unknown URI and for a failed download. This is the same rule
     * isDownloaded uses.
     */
    public DownloadRequest getDownloadRequest(Uri uri) {
        Download download = downloads.get(uri);
        return download != null && download.state != Download.STATE_FAILED ? download.request : null;
    }

    /** Returns whether a media item has been downloaded. */
    public boolean isDownloaded(MediaItem mediaItem) {
        // Throws NullPointerException when the item has no playback properties, since there is
        // then no URI to look up.
        Download download = downloads.get(Objects.requireNonNull(mediaItem.playbackProperties).uri);
        return download != null && download.state != Download.STATE_FAILED;
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void removeVideo(MediaItem mediaItem) {
        Download download = downloads.get(Objects.requireNonNull(mediaItem.playbackProperties).uri);
        if(download != null){
            // Only sends a remove request to the service, with false for the foreground flag; the
            // map entry goes away later in onDownloadRemoved, so isDownloaded stays true until
            // then. An unknown URI does nothing.
            DownloadService.sendRemoveDownload(context, com.quaravex.nitro.VideoDownloadService.class, download.request.id, false);
        }
    }

    private void loadDownloads(){
        // try-with-resources closes the cursor on both the normal path and the IOException path.
        try (DownloadCursor loadedDownloads = downloadIndex.getDownloads()) {
            while (loadedDownloads.moveToNext()) {
                Download download = loadedDownloads.getDownload();
                // If two entries share a URI, the later one read replaces the earlier.
                downloads.put(download.request.uri, download);
            }
        } catch (IOException e) {
            LoggerManager.warn("Failed to query downloads", e);
        }
    }

    /**
     * Only the enclosing tracker can create it; just the change and removal events are acted on.
     */
    public class DownloadManagerListener implements DownloadManager.Listener {

        private DownloadManagerListener() {}

        @Override
        public void onInitialized(DownloadManager downloadManager) {
            // Do nothing.
        }

        @Override
        public void onDownloadChanged(
                DownloadManager downloadManager, Download download, Exception finalException) {
            // put replaces the previous entry for the URI, so each state change, for example
            // queued to downloading to completed or failed, overwrites the last one before
            // listeners run.
            downloads.put(download.request.uri, download);
            for (Iterator<Listener> iterator = listeners.iterator(); iterator.hasNext(); ){
                Listener listener = iterator.next();
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            // Removing by request URI makes isDownloaded false and getDownloadRequest null for
            // that item before listeners are told.
            downloads.remove(download.request.uri);
            for (Iterator<Listener> iterator = listeners.iterator(); iterator.hasNext();){
                Listener listener = iterator.next();
                listener.onDownloadsChanged();
            }
        }

        @Override
        public void onDownloadsPausedChanged(DownloadManager downloadManager, boolean downloadsPaused) {
            // Do nothing.
        }

        @Override
        public void onWaitingForRequirementsChanged(
                DownloadManager downloadManager, boolean waitingForRequirements) {
            // Do nothing.
        }

        @Override
        public void onIdle(DownloadManager downloadManager) {
            // Do nothing.
        }

        @Override
        public void onRequirementsStateChanged(
                DownloadManager downloadManager, Requirements requirements, int notMetRequirements) {
            // Do nothing.
        }
    }

    /**
     * Each instance handles one download request from preparation through start; its state lives
     * in keySetId, mappedTrackInfo and the license task.
     */
    public final class StartDownloadDialogHelper
            implements DownloadHelper.Callback {

        private final DownloadHelper downloadHelper;
        private final MediaItem mediaItem;
        private final HashMap<String, Object> articleData;
        private final String preferredAudioLanguage;

        private WidevineOfflineLicenseFetchTask widevineOfflineLicenseFetchTask;
        private MappedTrackInfo mappedTrackInfo;
        /**
         * Stays null unless a license was fetched; buildDownloadRequest copies it into the
         * request.
         */
        private byte[] keySetId;

        public StartDownloadDialogHelper(
                DownloadHelper downloadHelper,
                MediaItem mediaItem,
                HashMap<String, Object> article,
                String preferredAudioLanguage) {
            this.downloadHelper = downloadHelper;
            this.mediaItem = mediaItem;
            this.articleData = article;
            this.preferredAudioLanguage = preferredAudioLanguage;
            // Register this helper as the callback and start preparing the download helper.
            downloadHelper.prepare(this);
        }

        public void release() {
            downloadHelper.release();
            if (widevineOfflineLicenseFetchTask != null) {
                // With false, a fetch already running is left to finish, but AsyncTask then calls
                // onCancelled instead of onPostExecute, so no download starts after release.
                widevineOfflineLicenseFetchTask.cancel(false);
            }
        }

        /**
         * Stores the key set ID first, because onDownloadPrepared builds the request from this
         * field, then rejoins the same path as unprotected content.
         */
        private void onOfflineLicenseFetched(DownloadHelper helper, byte[] keySetId) {
            this.keySetId = keySetId;
            onDownloadPrepared(helper);
        }

        private void onOfflineLicenseFetchedError(DrmSession.DrmSessionException e) {
            // Only reports the failure; no download request is sent on this path.
            Toast.makeText(context, R.string.download_start_error_offline_license, Toast.LENGTH_LONG).show();
            LoggerManager.error("Failed to fetch offline DRM license", e);
        }

        // DownloadHelper.Callback implementation.

        @Override
        public void onPrepared(DownloadHelper helper) {
            // A null result means no track in any period carries DRM init data, so the license
            // step is skipped entirely.
            Format format = getFirstFormatWithDrmInitData(helper);
            if (format == null) {
                onDownloadPrepared(helper);
                return;
            }

            // The content is DRM protected. We need to acquire an offline license.
            if (Util.SDK_INT < 18) {
                Toast.makeText(context, ExtensionsKt.localize(context.getString(R.string.error_drm_unsupported_before_api_18)), Toast.LENGTH_LONG).show();
                LoggerManager.error("Downloading DRM protected content is not supported on API versions below 18");
                return;
            }
            if (!hasSchemaData(format.drmInitData)) {
                // There is no usable protection scheme.
                Toast.makeText(context, ExtensionsKt.localize(ExtensionsKt.getString(R.string.download_start_error_offline_license)), Toast.LENGTH_LONG).show();
                LoggerManager.error(TAG, "Downloading content where DRM scheme data is not located in the manifest is not supported");
                return;
            }
            // Fetch the offline license in the background before starting the download.
            MediaItem.DrmConfiguration drmConfiguration = mediaItem.playbackProperties.drmConfiguration;
            widevineOfflineLicenseFetchTask =
                    new WidevineOfflineLicenseFetchTask(
                            format,
                            drmConfiguration.licenseUri,
                            drmConfiguration.requestHeaders,
                            httpDataSourceFactory,
                            this,
                            helper);
            // doInBackground runs off the main thread, and onPostExecute hands the result back on
            // the main thread through onOfflineLicenseFetched or onOfflineLicenseFetchedError.
            widevineOfflineLicenseFetchTask.execute();
        }

        @Override
        public void onPrepareError(DownloadHelper helper, IOException e) {
            // Live content gets its own message and log text; every other preparation error uses
            // the generic start error.
            boolean isLiveContent = e instanceof DownloadHelper.LiveContentUnsupportedException;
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

        private void onDownloadPrepared(DownloadHelper helper) {
            // With no periods there are no tracks to select, so the default request is sent and
            // the helper is released.
            if (helper.getPeriodCount() == 0) {
                LoggerManager.debug("No periods found. Downloading entire stream.");
                startDownload();
                downloadHelper.release();
                return;
            }

            // Only period 0 decides whether selection applies; if it has no selectable content the
            // whole stream is downloaded.
            mappedTrackInfo = downloadHelper.getMappedTrackInfo(/* periodIndex= */ 0);
            if (!TrackSelectionDialog.willHaveContent(mappedTrackInfo)) {
                LoggerManager.debug("No dialog content. Downloading entire stream.");
                startDownload();
                downloadHelper.release();
                return;
            }
            // Uses the same builder settings as downloadVideo, plus the preferred audio language
            // as preferred audio language.
            DefaultTrackSelector.Parameters parameters = DefaultTrackSelector.Parameters.getDefaults(context).buildUpon()
                    .setPreferredAudioLanguage(preferredAudioLanguage)
                    .setForceHighestSupportedBitrate(true)
                    .build();
            // Applying the same parameters to each period makes every period prefer the given
            // audio language and the highest supported bitrate.
            for (int i = 0; i < downloadHelper.getPeriodCount(); i++) {
                // Period i is cleared for every renderer before reselecting with the new
                // parameters, so earlier selections are not kept.
                downloadHelper.replaceTrackSelections(i, parameters);
            }
            // The request is built before release because getDownloadRequest reads the helper's
            // prepared state and track selections.
            DownloadRequest downloadRequest = buildDownloadRequest();
            downloadHelper.release();
            // If the selection produced no stream keys, the method returns without starting a
            // download or telling the user.
            if (downloadRequest.streamKeys.isEmpty()) {
                return;
            }
            startDownload(downloadRequest);
        }

        private DownloadRequest buildDownloadRequest() {
            // The article's "id" entry becomes the download ID, which removeVideo later sends back
            // to the service; a non-String value throws ClassCastException.
            String id = (String) articleData.get("id");
            CharSequence title = mediaItem.mediaMetadata.title;
            // A missing title throws here, because its UTF-8 bytes are stored as the request's
            // data.
            Objects.requireNonNull(title);
            // The key set ID is always this helper's keySetId. That value is null unless a
            // license was fetched, and it replaces the one read from the DRM configuration.
            return downloadHelper.getDownloadRequest(id, Util.getUtf8Bytes(title.toString())).copyWithKeySetId(this.keySetId);
        }

        /**
         * Used on the shortcut paths that skip track selection, so the request covers whatever the
         * helper selected by default.
         */
        private void startDownload() {
            startDownload(buildDownloadRequest());
        }

        private void startDownload(DownloadRequest downloadRequest) {
            // false asks the service not to start in the foreground; the article is marked
            // DOWNLOADING right after the request is sent, before any progress event.
            DownloadService.sendAddDownload(context, com.quaravex.nitro.VideoDownloadService.class, downloadRequest, false);
            Library.getStateManager().startOperation(articleData, ArticleState.DOWNLOADING);
        }

        private Format getFirstFormatWithDrmInitData(DownloadHelper helper) {
            // Searches periods in order, and within each renderer, group and format in order,
            // returning the first format that has DRM init data.
            for (int periodIndex = 0; periodIndex < helper.getPeriodCount(); periodIndex++) {
                Format format = getFirstFormatWithDrmInitData(helper, periodIndex);
                if (format != null) {
                    return format;
                }
            }
            return null;
        }

        private Format getFirstFormatWithDrmInitData(DownloadHelper helper, int periodIndex) {
            MappedTrackInfo mappedTrackInfo = helper.getMappedTrackInfo(periodIndex);
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroupArray = mappedTrackInfo.getTrackGroups(i);
                for (int j = 0; j < trackGroupArray.length; j++) {
                    TrackGroup trackGroup = trackGroupArray.get(j);
                    for (int k = 0; k < trackGroup.length; k++) {
                        Format format = trackGroup.getFormat(k);
                        if (format.drmInitData != null) {
                            return format;
                        }
                    }
                }
            }
            return null;
        }

        /**
         * True when any scheme data entry has data. With zero entries it is false.
         */
        private boolean hasSchemaData(DrmInitData drmInitData) {
            for (int i = 0; i < drmInitData.schemeDataCount; i++) {
                if (drmInitData.get(i).hasData()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Being static, it reaches the dialog helper only through the reference passed in, which
     * receives the outcome.
     */
    public static final class WidevineOfflineLicenseFetchTask extends AsyncTask<Void, Void, Void> {

        private final Format format;
        private final Uri licenseUri;
        private final HttpDataSource.Factory httpDataSourceFactory;
        private final StartDownloadDialogHelper dialogHelper;
        private final DownloadHelper downloadHelper;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes those writes
         * visible on the main thread.
         */
        private DrmSession.DrmSessionException drmSessionException;
        private Map<String, String> requestHeaders;
        private byte[] keySetId;

        public WidevineOfflineLicenseFetchTask(
                Format format,
                Uri licenseUri,
                Map<String, String> requestHeaders,
                HttpDataSource.Factory httpDataSourceFactory,
                StartDownloadDialogHelper dialogHelper,
                DownloadHelper downloadHelper) {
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
            HttpMediaDrmCallback drmCallback =
                    new HttpMediaDrmCallback(defaultUrl, /* forceDefaultLicenseUrl= */ false, httpDataSourceFactory);
            if (requestHeaders != null) {
                // Each configured header is set as a key request property, so it goes with every
                // license request this callback makes.
                for (String key : requestHeaders.keySet()) {
                    drmCallback.setKeyRequestProperty(key, requestHeaders.get(key));
                }
            }
            // The session manager handles only the Widevine scheme, through the platform MediaDrm.
            DefaultDrmSessionManager drmSessionManager = new DefaultDrmSessionManager.Builder()
                    .setUuidAndExoMediaDrmProvider(C.WIDEVINE_UUID, FrameworkMediaDrm.DEFAULT_PROVIDER)
                    .build(drmCallback);
            OfflineLicenseHelper offlineLicenseHelper = new OfflineLicenseHelper(drmSessionManager, new DrmSessionEventListener.EventDispatcher());
            try {
                // downloadLicense blocks until the license server answers, which is why this runs
                // in doInBackground.
                keySetId = offlineLicenseHelper.downloadLicense(format);
            } catch (DrmSession.DrmSessionException e) {
                drmSessionException = e;
            } finally {
                // Releasing in finally frees the DRM resources whether the download succeeded or
                // threw.
                offlineLicenseHelper.release();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            // A captured exception takes priority, so a null keySetId is only possible on the
            // error path.
            if (drmSessionException != null) {
                dialogHelper.onOfflineLicenseFetchedError(drmSessionException);
            } else {
                // Throws if a license download returned without a key set ID, instead of starting
                // a download with no key.
                Assertions.checkNotNull(keySetId);
                dialogHelper.onOfflineLicenseFetched(downloadHelper, keySetId);
            }
        }
    }
}
