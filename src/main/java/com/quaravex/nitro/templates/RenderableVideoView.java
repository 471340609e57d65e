/*
 * Hosts an ExoPlayer inside a ConstraintLayout-based view. It builds the player from media items
 * carried in the host activity's Intent, so playVideo first writes an item into that Intent and
 * then calls initializePlayer, which reads it back. Activity lifecycle callbacks create and
 * release the player: onStart/onStop on API levels above 23, onResume/onPause at 23 and below.
 * releasePlayer saves the window, position and autoplay flag, and the next initializePlayer
 * restores them. While playing, a per-frame poll shows a countdown overlay near the end before
 * PlayerManager plays the next article, and a one-second tick counts watched seconds and posts
 * streaming tracking records.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import org.greenrobot.eventbus.EventBus;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.VideoDownloadTracker;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.managers.DataManager;
import com.quaravex.nitro.managers.LocalizationManager;
import com.quaravex.nitro.managers.PlayerManager;
import com.quaravex.nitro.managers.StreamingTrackingManager;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Utils;
import com.quaravex.nitro.tools.VideoIntentUtil;
import com.quaravex.nitro.tools.VideoUtil;

import app.analytics2.AppEventFactory;
import app.analytics2.EventType;
import kotlin.Unit;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import com.google.android.exoplayer2.util.DebugTextViewHelper;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.RenderersFactory;

import com.google.android.exoplayer2.offline.DownloadRequest;

import com.google.android.exoplayer2.audio.AudioAttributes;

import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.util.ErrorMessageProvider;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.ads.AdsLoader;

import com.google.android.exoplayer2.drm.FrameworkMediaDrm;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class RenderableVideoView extends RenderableConstraintLayout implements PlaybackPreparer {
    /**
     * Delay between checkRemainingTime re-posts, which gives about 24 checks per second (1000 / 41
     * ≈ 24.4).
     */
    private static final int FRAME_TIME_IN_MILLIS = 41;
    /**
     * Maximum of the countdown bar; getNextVideoProgress scales its result to the same 0–100
     * range.
     */
    private static final int NEXT_VIDEO_PROGRESS_STEPS = 100;
    /**
     * Client-config key for how many seconds before the end the countdown overlay appears; the
     * default "3" becomes 3000 ms in onFinishInflate.
     */
    public static final String NEXT_VIDEO_TIMER = "nextVideoTimer";
    public static final String NEXT_VIDEO_TIMER_DEFAULT_VALUE = "3";
    /**
     * Client-config key for how many counted seconds pass between partial tracking records; with
     * the default "15", updateStreamingTime posts a partial record at 15, 30, 45 seconds of
     * counted playback.
     */
    public static final String STREAMING_TRACKING_TIMER = "streamingTrackingTimer";
    public static final String STREAMING_TRACKING_TIMER_DEFAULT_VALUE = "15";

    /**
     * One cookie manager shared by every instance; the static block restricts it to cookies from
     * the original server.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private PlayerView playerView;
    private DebugTextViewHelper debugViewHelper;
    private TextView debugTextView;
    private TextView remainingTimeText;
    private ProgressBar progressBar;
    private ConstraintLayout nextVideoTimerLayout;
    private ProgressBar nextVideoProgressBar;
    private TextView nextVideoText;
    private AppCompatImageView playNextVideoImage;

    private long nextVideoProgressTimer;
    private int streamingTrackingTimer;
    private Runnable updateProgressAction;
    private Runnable updateStreamingTimeRunnable;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so the
     * streaming tick runs on that thread.
     */
    private Handler updateStreamingTimeHandler = new Handler();
    /**
     * Set by the cancel button; it stops the countdown and the auto-advance on STATE_ENDED, and
     * resetNextVideoOverlay clears it once the remaining time leaves the trigger window.
     */
    private boolean canceledNextProgressTimer;

    /**
     * startWindow equal to C.INDEX_UNSET means no saved position; these three are written by
     * updateStartPosition and clearStartPosition and read by initializePlayer.
     */
    private boolean startAutoPlay;
    private int startWindow;
    private long startPosition;

    private DynamicButton cancelButton;

    private AdsLoader adsLoader;

    private DataSource.Factory dataSourceFactory;
    private List<MediaItem> mediaItems = new ArrayList<>();
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private SimpleExoPlayer player;
    private boolean paused;
    private boolean buffering;
    private String articleId;
    private String streamingTrackingTicket;

    /**
     * currentUsageDuration is the current unbroken run and is reset on seek; totalUsageDuration is
     * the sum and maxUsageDuration the longest run, and both are reset on timeline change.
     */
    private long currentUsageDuration;
    private long totalUsageDuration;
    private long maxUsageDuration;

    private Callback callback;

    /**
     * Lets the host react to play/pause/buffering changes and to the language of the selected
     * audio track.
     */
    public interface Callback {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onAudioLanguageChanged(String languageCode);
    }

    public RenderableVideoView(Context context) {
        super(context);
        _init();
    }

    public RenderableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    /**
     * Intentionally empty; child views exist only after inflation, so all setup happens in
     * onFinishInflate.
     */
    private void _init() {
    }

    /**
     * Looks up the child views, reads both timers from client config, wires the buttons and stores
     * default track-selector parameters; this must run before any lifecycle callback that builds
     * the player, since initializePlayer uses dataSourceFactory and playerView.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        dataSourceFactory = buildDataSourceFactory();

        // Installs the shared cookie manager as the JVM default only when it is not already set,
        // so java.net HTTP connections share its cookies.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }

        debugTextView = findViewById(R.id.debug_text_view);

        playerView = findViewById(R.id.playerView);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        playerView.requestFocus();

        // Integer.parseInt throws NumberFormatException if the configured value is not an integer;
        // for "3", toMillis gives 3000.
        nextVideoProgressTimer = TimeUnit.SECONDS.toMillis(Integer.parseInt(
                NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(NEXT_VIDEO_TIMER,
                        NEXT_VIDEO_TIMER_DEFAULT_VALUE)));
        // Kept in seconds because updateStreamingTime uses it as a modulus of the per-second tick
        // count, so it must be positive.
        streamingTrackingTimer = Integer.parseInt(
                NitroApplication.getInstance().getSettingsManager().getValueFromClientConfig(STREAMING_TRACKING_TIMER,
                        STREAMING_TRACKING_TIMER_DEFAULT_VALUE));

        progressBar = findViewById(R.id.progress_bar);
        nextVideoTimerLayout = findViewById(R.id.next_video_timer_layout);
        nextVideoProgressBar = findViewById(R.id.next_video_timer_progress);
        nextVideoText = findViewById(R.id.next_video_text);
        remainingTimeText= findViewById(R.id.next_video_remaining_time);
        playNextVideoImage = findViewById(R.id.play_next);
        cancelButton = findViewById(R.id.cancel_next_video_timer);
        cancelButton.setText(LocalizationManager.getInstance().getTranslatedStringById(R.string.videos_track_next_timer_cancel));
        // The secondary progress is set full as the bar's background track, while the primary
        // progress fills from 0 to 100 as the countdown runs.
        nextVideoProgressBar.setMax(NEXT_VIDEO_PROGRESS_STEPS);
        nextVideoProgressBar.setSecondaryProgress(NEXT_VIDEO_PROGRESS_STEPS);
        // Tapping the play-next image publishes an analytics event and skips ahead without waiting
        // for the countdown.
        playNextVideoImage.setOnClickListener(v -> {
            AnalyticsExtensionsKt.publish(AppEventFactory.create(
                    app.analytics2.EventType.Event,
                    null,
                    "Video Details",
                    "Auto Play tapped",
                    null,
                    bundle -> Unit.INSTANCE
                    ),
                    1
            );
            PlayerManager.getInstance().playNext();
        });
        // Both runnables are kept in fields so removeCallbacks can match the same instances; a
        // fresh lambda would never match one that is already posted.
        updateStreamingTimeRunnable = () -> updateStreamingTime();
        updateProgressAction = () -> checkRemainingTime(nextVideoProgressTimer);
        // Only sets the flag; the next frame tick in showNextVideoOverlay picks it up and freezes
        // the overlay.
        cancelButton.setOnClickListener(v -> {
            canceledNextProgressTimer = true;
        });

        // Stored so releasePlayer can overwrite it with the live selector's parameters and the
        // next player starts with them.
        DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(getContext());
        trackSelectorParameters = builder.build();
        // The first player therefore autoplays from the default position.
        clearStartPosition();
    }

    private DataSource.Factory buildDataSourceFactory() {
        return VideoUtil.getDataSourceFactory(getContext());
    }

    /**
     * On API levels above 23 the player lives from start to stop; onResumeActivity and
     * onPauseActivity cover older levels.
     */
    @Override
    public void onStartActivity() {
        LoggerManager.debug("onStart");
        if (Util.SDK_INT > 23) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onResumeActivity() {
        LoggerManager.debug("onResume");
        // On newer levels this also retries when onStart produced no player, because
        // initializePlayer returns false without building one when the Intent has no data or no
        // usable items.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
            }
        }
    }

    @Override
    public void onPauseActivity() {
        LoggerManager.debug("onPause");
        if (Util.SDK_INT <= 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
        // The streaming tick is cancelled on every pause, whatever the API level, so no seconds
        // are counted while the activity is paused.
        updateStreamingTimeHandler.removeCallbacks(updateStreamingTimeRunnable);
    }

    @Override
    public void onStopActivity() {
        LoggerManager.debug("onStop");
        if (Util.SDK_INT > 23) {
            if (playerView != null) {
                playerView.onPause();
            }
            releasePlayer();
        }
    }

    @Override
    public void onDestroyActivity() {
        // The ads loader outlives individual players and is released only here or when no item
        // needs ads.
        releaseAdsLoader();
    }

    // PlaybackPreparer implementation

    @Override
    public void preparePlayback() {
        // Called by PlayerView when the user asks to prepare again, for example after an error; it
        // assumes a player exists.
        player.retry();
    }

    // Internal methods

    private boolean initializePlayer() {
        // Builds a player only when none exists, then always seeks to the saved position if there
        // is one, sets the items and prepares; with an existing player, the mediaItems list built
        // earlier is reused and prepared again.
        if (player == null) {
            Intent intent = getActivity(this).getIntent();
            if (intent.getData() == null) {
                return false;
            }

            mediaItems = createMediaItems(intent);
            if (mediaItems.isEmpty()) {
                return false;
            }

            boolean preferExtensionDecoders =
                    intent.getBooleanExtra("prefer_extension_decoders", false);
            RenderersFactory renderersFactory =
                    VideoUtil.buildRenderersFactory(getContext(), preferExtensionDecoders);

            ProgressiveMediaSource.Factory mediaSourceFactory =
                    new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory());

            AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(getContext(), factory);
            trackSelector.setParameters(trackSelectorParameters);
            // Reset so the first onTracksChanged of the new player runs the unsupported-track
            // checks.
            lastSeenTrackGroupArray = null;

            SimpleExoPlayer.Builder playerBuilder =
                    new SimpleExoPlayer.Builder(getContext(), renderersFactory, new DefaultExtractorsFactory())
                            .setMediaSourceFactory(mediaSourceFactory)
                            .setTrackSelector(trackSelector);
            player = playerBuilder.build();
            player.addListener(new PlayerEventListener());
            // Passing true lets the player request and give up audio focus itself.
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            // Restores the saved play/pause state, which is true after clearStartPosition.
            player.setPlayWhenReady(startAutoPlay);
            player.addAnalyticsListener(new EventLogger(trackSelector));
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
            // Started here and stopped and cleared in releasePlayer, so its lifetime matches the
            // player's.
            debugViewHelper = new DebugTextViewHelper(player, debugTextView);
            debugViewHelper.start();
            if (adsLoader != null) {
                adsLoader.setPlayer(player);
            }
        }
        // Example: released at window 0 and position 42000 ms, this seeks to (0, 42000) and calls
        // setMediaItems with resetPosition false so the seek is kept; with no saved window it
        // calls setMediaItems with true and starts at the default position.
        boolean haveStartPosition = startWindow != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(startWindow, startPosition);
        }
        player.setMediaItems(mediaItems, !haveStartPosition);
        player.prepare();
        return true;
    }

    /**
     * Validates every item and returns an empty list as soon as one fails, dropping all items; a
     * storage-permission request also yields an empty list, and an unsupported DRM setup also
     * finishes the activity.
     */
    private List<MediaItem> createMediaItems(Intent intent) {
        List<MediaItem> mediaItems = createMediaItems(intent, VideoUtil.getDownloadTracker(getContext()));
        boolean needsToShowAds = false;
        for (int i = 0; i < mediaItems.size(); i++) {
            MediaItem mediaItem = mediaItems.get(i);
            boolean cleartextTrafficPermitted = Util.checkCleartextTrafficPermitted(mediaItem);

            if (!cleartextTrafficPermitted) {
                showToast(R.string.error_cleartext_not_permitted);
                return Collections.emptyList();
            }
            if (Util.maybeRequestReadExternalStoragePermission(
                    getActivity(this), mediaItem)) {
                return Collections.emptyList();
            }
            MediaItem.PlaybackProperties playbackProperties = mediaItem.playbackProperties;
            // Throws NullPointerException for an item without playback properties.
            Objects.requireNonNull(playbackProperties);
            MediaItem.DrmConfiguration drmConfiguration = playbackProperties.drmConfiguration;
            if (drmConfiguration != null) {
                if (Util.SDK_INT < 18) {
                    showToast(ExtensionsKt.localize(ExtensionsKt.getString(R.string.error_drm_unsupported_before_api_18)));
                    getActivity(this).finish();
                    return Collections.emptyList();
                } else if (!FrameworkMediaDrm.isCryptoSchemeSupported(drmConfiguration.uuid)) {
                    showToast(ExtensionsKt.localize(ExtensionsKt.getString(R.string.error_drm_unsupported_scheme)));
                    getActivity(this).finish();
                    return Collections.emptyList();
                }
            }

            // If any item carries an ads configuration, the ads loader is kept; otherwise it is
            // released below.
            needsToShowAds |= mediaItem.playbackProperties.adsConfiguration != null;
        }

        if (!needsToShowAds) {
            releaseAdsLoader();
        }

        return mediaItems;
    }

    /**
     * Builds one item from a URL; a non-empty drmLicense adds a Widevine license request with an
     * Authorization header, while an empty or null one leaves DRM and headers unset.
     */
    private MediaItem createItem(String videoUrl, String drmLicense) {
        MediaItem.Builder builder = new MediaItem.Builder();

        HashMap<String, String> drmLicenseMap = null;
        if (!TextUtils.isEmpty(drmLicense)) {
            builder.setDrmUuid(Util.getDrmUuid("widevine"));
            builder.setDrmLicenseUri(Uri.parse("https://drm.keydelivery.example/Widevine/"));
            // Holds a single header entry; for a license value "abc" the header value becomes
            // "Bearer=abc".
            drmLicenseMap = new HashMap<String, String>() {{
                put("Authorization", String.format("Bearer=%s", drmLicense));
            }};
        }

        Uri parsedUri = Uri.parse(videoUrl);
        String overrideExtension = null;
        // The type is inferred from the URL's file extension: a path ending in ".m3u8" maps to HLS
        // and APPLICATION_M3U8, ".mpd" to DASH; an unrecognized one leaves mimeType null so the
        // player infers the format.
        int type = Util.inferContentType(parsedUri, overrideExtension);
        String mimeType = null;
        switch (type) {
            case C.TYPE_DASH:
                mimeType = MimeTypes.APPLICATION_MPD;
                break;
            case C.TYPE_SS:
                mimeType = MimeTypes.APPLICATION_SS;
                break;
            case C.TYPE_HLS:
                mimeType = MimeTypes.APPLICATION_M3U8;
                break;
            case C.TYPE_OTHER:
            default:
                break;
        }

        return builder.setUri(videoUrl != null ? Uri.parse(videoUrl) : null)
                .setMimeType(mimeType)
                .setDrmLicenseRequestHeaders(drmLicenseMap).build();
    }

    /**
     * Keeps the Intent's items in order, but replaces any item that the download tracker has a
     * request for with a version that uses the download's ID, cache key, MIME type, stream keys
     * and DRM key set, and the Intent's data URI.
     */
    private static List<MediaItem> createMediaItems(Intent intent, VideoDownloadTracker downloadTracker) {
        List<MediaItem> mediaItems = new ArrayList<>();
        for (MediaItem item : VideoIntentUtil.createMediaItemsFromIntent(intent)) {
            MediaItem.PlaybackProperties playbackProperties = item.playbackProperties;
            Objects.requireNonNull(playbackProperties);
            DownloadRequest downloadRequest = downloadTracker.getDownloadRequest(playbackProperties.uri);
            if (downloadRequest != null) {
                MediaItem.Builder builder = item.buildUpon()
                        .setMediaId(downloadRequest.id)
                        .setUri(intent.getData())
                        .setCustomCacheKey(downloadRequest.customCacheKey)
                        .setMimeType(downloadRequest.mimeType)
                        .setStreamKeys(downloadRequest.streamKeys)
                        .setDrmKeySetId(downloadRequest.keySetId);
                mediaItems.add(builder.build());
            } else {
                mediaItems.add(item);
            }
        }
        return mediaItems;
    }

    /**
     * Parameters and position are saved before release() because both are read from the live
     * player and selector. Clearing the player makes the next initializePlayer build a fresh one,
     * while the ads loader is only detached and kept.
     */
    public void releasePlayer() {
        if (player != null) {
            updateTrackSelectorParameters();
            updateStartPosition();
            debugViewHelper.stop();
            debugViewHelper = null;
            player.release();
            player = null;
            trackSelector = null;
        }
        if (adsLoader != null) {
            adsLoader.setPlayer(null);
        }
    }

    private void updateTrackSelectorParameters() {
        if (trackSelector != null) {
            trackSelectorParameters = trackSelector.getParameters();
        }
    }

    private void updateStartPosition() {
        if (player != null) {
            startAutoPlay = player.getPlayWhenReady();
            startWindow = player.getCurrentWindowIndex();
            // Clamps a negative content position to 0 so a later seekTo gets a valid offset.
            startPosition = Math.max(0, player.getContentPosition());
        }
    }

    /**
     * Restores first-start defaults: autoplay on and no saved window, so the next initializePlayer
     * starts from the default position.
     */
    public void clearStartPosition() {
        startAutoPlay = true;
        startWindow = C.INDEX_UNSET;
        startPosition = C.TIME_UNSET;
    }

    private void showToast(int messageId) {
        showToast(ExtensionsKt.getString(messageId));
    }

    private void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Only source errors qualify; the whole cause chain of the source exception is searched, so a
     * BehindLiveWindowException wrapped several levels deep is still found.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * Re-posts itself every frame, whatever the outcome, so the poll keeps running until
     * removeCallbacks stops it. Example: trigger 3000, duration 60000 and position 58500 give a
     * remaining time of 1500, which is at most 3000, so the overlay is shown. The duration check
     * skips players whose duration is not yet known.
     */
    private void checkRemainingTime(long triggerMillis) {
        long currentPosition = player == null ? 0 : player.getCurrentPosition();
        long duration = player == null ? 0 : player.getDuration();
        long remainingTime = duration - currentPosition;
        if (remainingTime <= triggerMillis && player != null && player.getDuration() > 0) {
            showNextVideoOverlay(triggerMillis, remainingTime);
        } else {
            resetNextVideoOverlay();
        }
        postDelayed(updateProgressAction, FRAME_TIME_IN_MILLIS);
    }

    /**
     * The elapsed share of the trigger window as a percentage, truncated; with a timer of 3000 and
     * 1500 remaining it is (1500 / 3000) × 100 = 50. It is only called when remaining ≤ timer, so
     * the result stays within 0–100.
     */
    private int getNextVideoProgress(double timer, double remainingTime) {
        return (int) (((timer - remainingTime) / timer) * 100);
    }

    /**
     * When cancelled, the bar is pinned full and the cancel button hidden, without changing the
     * layout's visibility. Otherwise the remaining seconds are truncated (2400 ms gives 2), used
     * to pick the plural string, and that string serves as the name of a translated format filled
     * with the same count.
     */
    private void showNextVideoOverlay(long nextVideoTriggerTimer, long remainingTimeLong) {
        String nextArticleTitle = String.valueOf(PlayerManager.getInstance().getNextArticle().get("title"));
        if (canceledNextProgressTimer) {
            nextVideoProgressBar.setProgress(NEXT_VIDEO_PROGRESS_STEPS);
            nextVideoText.setText(nextArticleTitle);
            cancelButton.setVisibility(View.INVISIBLE);
        } else {
            nextVideoProgressBar.setProgress(getNextVideoProgress((double)nextVideoTriggerTimer, (double)remainingTimeLong));
            String nextVideoIn = getResources().getQuantityString(R.plurals.seconds_number_label,
                    (int) TimeUnit.MILLISECONDS.toSeconds(remainingTimeLong));
            nextVideoIn = String.format(NitroApplication.getInstance().getLocalizationManager().getTranslatedStringByName(nextVideoIn),
                    (int) TimeUnit.MILLISECONDS.toSeconds(remainingTimeLong));

            nextVideoText.setText(nextArticleTitle);
            remainingTimeText.setText(nextVideoIn);
            // The page view is published only on the transition to visible, not on every frame
            // tick.
            if (nextVideoTimerLayout.getVisibility() != View.VISIBLE) {
                RenderableExtensionsKt.publishPageView("Auto Play overlay", "Video Details", "");
            }
            nextVideoTimerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on every tick outside the trigger window, so a cancel only lasts until the remaining
     * time exceeds the trigger again, for example after a seek back or a new item.
     */
    private void resetNextVideoOverlay() {
        cancelButton.setVisibility(View.VISIBLE);
        nextVideoTimerLayout.setVisibility(View.GONE);
        canceledNextProgressTimer = false;
    }

    private void releaseAdsLoader() {
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
            // Clears the views the ads loader placed in the player's overlay frame.
            playerView.getOverlayFrameLayout().removeAllViews();
        }
    }

    /**
     * Starts from a generic message and refines it only for decoder initialization failures: no
     * codec info splits into a decoder query failure, a missing secure decoder or a missing
     * decoder for the MIME type, while present codec info reports that the named codec failed to
     * instantiate.
     */
    public class PlayerErrorMessageProvider implements ErrorMessageProvider<ExoPlaybackException> {
        private PlayerErrorMessageProvider() {
        }

        @Override
        public Pair<Integer, String> getErrorMessage(ExoPlaybackException e) {
            String errorString = ExtensionsKt.getString(R.string.error_playback_generic);
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    DecoderInitializationException decoderInitializationException =
                            (DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) {
                        if (decoderInitializationException.getCause() instanceof DecoderQueryException) {
                            errorString = ExtensionsKt.getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString = ExtensionsKt.getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = ExtensionsKt.getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString = ExtensionsKt.getString(R.string.error_instantiating_decoder, decoderInitializationException.codecInfo.name);
                    }
                }
            }
            return Pair.create(0, errorString);
        }
    }

    public class PlayerEventListener implements Player.EventListener {
        private PlayerEventListener() {
        }

        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Posts the current article ID on every track change, before any of the checks below.
            EventBus.getDefault().post(new NitroEvent("current_played_article_changed",
                    PlayerManager.getInstance().getCurrentArticle().get("id")));
            // A reference comparison, so the unsupported-media toasts appear once per new track
            // group array rather than on every callback.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(ExtensionsKt.localize(ExtensionsKt.getString(R.string.error_unsupported_video)));
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(ExtensionsKt.localize(ExtensionsKt.getString(R.string.error_unsupported_audio)));
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
            // Every non-null selection whose selected format is audio reports its language, which
            // may be null, to the callback; the cast assumes each selection is an
            // ExoTrackSelection.
            for (TrackSelection trackSelection : trackSelections.getAll()) {
                if (trackSelection != null) {
                    Format f = ((ExoTrackSelection) trackSelection).getSelectedFormat();
                    if (MimeTypes.isAudio(f.sampleMimeType)) {
                        String languageCode = f.language;
                        if (callback != null) {
                            callback.onAudioLanguageChanged(languageCode);
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // These two flags gate updateStreamingTime, so seconds are counted only while playing
            // and not buffering.
            paused = !player.getPlayWhenReady();
            buffering = playbackState == Player.STATE_BUFFERING;

            if (callback != null) {
                callback.onPlayerStateChanged(playWhenReady, playbackState);
            }
            checkRemainingTime(nextVideoProgressTimer);
            if (playbackState == Player.STATE_BUFFERING) {
                progressBar.setVisibility(View.VISIBLE);
            } else if (playbackState == Player.STATE_ENDED && !canceledNextProgressTimer) {
                removeCallbacks(updateProgressAction);
                PlayerManager.getInstance().playNext();
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
            // Removing the pending tick before calling updateStreamingTime directly keeps a single
            // tick chain; when not playing, only the frame poll is stopped, and the tick stops
            // itself because paused is true.
            if (playWhenReady) {
                checkRemainingTime(nextVideoProgressTimer);
                updateStreamingTimeHandler.removeCallbacks(updateStreamingTimeRunnable);
                updateStreamingTime();
            } else {
                removeCallbacks(updateProgressAction);
            }
            // The screen stays on only while playback is intended and the player is neither idle
            // nor ended.
            playerView.setKeepScreenOn(playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED && playWhenReady);
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // A stream that fell behind its live window is restarted from the default position;
            // because the player still exists, initializePlayer reuses it. Other errors are left
            // to the message provider shown by PlayerView.
            if (isBehindLiveWindow(e)) {
                clearStartPosition();
                initializePlayer();
            }
        }

        @Override
        public void onSeekProcessed() {
            // A seek ends the current run, so maxUsageDuration reflects the longest unbroken
            // stretch.
            currentUsageDuration = 0;
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            // Posts a final non-partial record for the counters accumulated so far, then resets
            // them for the new timeline.
            StreamingTrackingManager.getInstance().addTrackingRecord(getStreamingTrackingRecord(false));

            currentUsageDuration = totalUsageDuration = maxUsageDuration = 0;
        }
    }

    /**
     * Each call is one counted second. When paused or buffering it returns without re-posting, so
     * the chain stays stopped until onPlayerStateChanged restarts it.
     */
    private void updateStreamingTime() {
        if (!paused && !buffering) {
            ++currentUsageDuration;
            ++totalUsageDuration;
            if (currentUsageDuration > maxUsageDuration)
                maxUsageDuration = currentUsageDuration;
            LoggerManager.debug("updateStreaming  current " + currentUsageDuration + "  total " + totalUsageDuration + "  max " + maxUsageDuration);
            if (totalUsageDuration % streamingTrackingTimer == 0) {
                StreamingTrackingManager.getInstance().addTrackingRecord(getStreamingTrackingRecord(true));
            }
            // Re-posts once per second, so all three usage durations are in seconds. A pending
            // tick is removed by removeCallbacks in onPauseActivity, playVideo and onPlayerStateChanged.
            updateStreamingTimeHandler.postDelayed(updateStreamingTimeRunnable, 1000);
        }
    }

    /**
     * When no ticket was passed, or it is empty or the literal "null", the ticket is taken from
     * the stored article with the current articleId; the durations are narrowed to int.
     */
    private HashMap<String, Object> getStreamingTrackingRecord(boolean isPartial) {
        HashMap<String, Object> oldVideo = DataManager.getInstance().getArticleById(articleId);
        if (oldVideo != null && (TextUtils.isEmpty(streamingTrackingTicket) || streamingTrackingTicket.equals("null"))) {
            streamingTrackingTicket = (String) oldVideo.get("ticket");
        }
        HashMap<String, Object> record = new HashMap<>();
        record.put("ticket", streamingTrackingTicket);
        record.put("usageDuration", (int) totalUsageDuration);
        record.put("maxUsageDuration", (int) maxUsageDuration);
        record.put("offline", !Utils.isOnline());
        record.put("partial", isPartial);

        return record;
    }

    @Override
    public void setData(final HashMap<String, Object> data) {
        // Delegates binding of the data map to ViewTagHelper.
        ViewTagHelper.applySections(this, data);
    }

    private TrackGroupArray lastSeenTrackGroupArray;

    /**
     * Writes the new item into the activity's Intent, because initializePlayer reads items from
     * there. It then cancels a pending streaming tick and starts playback, and records the article
     * ID and ticket used by later tracking records.
     */
    public void playVideo(String videoUrl, String articleId, String streamingTrackingTicket, String drmLicense) {
        Intent intent = getActivity(this).getIntent();
        intent.putExtra("prefer_extension_decoders", false);
        VideoIntentUtil.addToIntent(createItem(videoUrl, drmLicense), intent);

        updateStreamingTimeHandler.removeCallbacks(updateStreamingTimeRunnable);
        initializePlayer();
        this.articleId = articleId;
        this.streamingTrackingTicket = streamingTrackingTicket;
    }

    /**
     * Does nothing, and publishes no event, when no player exists; otherwise the listener sees
     * playWhenReady false and stops the frame poll.
     */
    public void pauseVideo() {
        if (player != null) {
            AnalyticsExtensionsKt.publish(AppEventFactory.create(
                    app.analytics2.EventType.Event,
                    null,
                    "Video Details",
                    "Pause Video",
                    null,
                    bundle -> Unit.INSTANCE
                 ),
                    1
            );
            player.setPlayWhenReady(false);
        }
    }

    public void resumeVideo() {
        if (player != null) {
            AnalyticsExtensionsKt.publish(AppEventFactory.create(
                    app.analytics2.EventType.Event,
                    null,
                    "Video Details",
                    "Resume Video",
                    null,
                    bundle -> Unit.INSTANCE
                    ),
                    1
            );
            // The listener then sees playWhenReady true and restarts the frame poll and the
            // streaming tick.
            player.setPlayWhenReady(true);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * A timeout of 0 keeps the controller shown until hideVideoControls, and touches no longer
     * hide it.
     */
    public void showVideoControls() {
        playerView.setUseController(true);
        playerView.setControllerShowTimeoutMs(0);
        playerView.setControllerHideOnTouch(false);
        playerView.showController();
    }

    public void hideVideoControls() {
        playerView.setUseController(false);
        playerView.hideController();
    }

    /**
     * Builds on the current parameters, so other settings survive, and also applies a maximum
     * video size; requires a live player, since trackSelector is null after releasePlayer. The
     * result is saved by releasePlayer and reused by the next player.
     */
    public void changeAudioLanguage(String languageCode) {
        trackSelector.setParameters(
                trackSelector.getParameters()
                        .buildUpon()
                        .setMaxVideoSize(1279, 719)
                        .setPreferredAudioLanguage(languageCode));
    }

    /**
     * Checks only the first format of each track group and keeps groups whose MIME contains
     * "audio" and that have both an ID and a language; two groups with the same language give
     * duplicates. Requires a live player.
     */
    public List<String> getAvailableAudioLangs() {
        List<String> langs = new ArrayList<>();
        for (int groupIndex = 0; groupIndex < player.getCurrentTrackGroups().length; groupIndex++) {
            TrackGroup trackGroup = player.getCurrentTrackGroups().get(groupIndex);
            Format format = trackGroup.getFormat(0);
            if (format.sampleMimeType != null && format.sampleMimeType.contains("audio") &&
                    format.id != null && format.language != null) {
                langs.add(format.language);
            }
        }
        return langs;
    }

    /**
     * Returns null whenever no player exists, since releasePlayer clears it.
     */
    public DefaultTrackSelector getTrackSelector() {
        return trackSelector;
    }
}
