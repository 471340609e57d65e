/*
 * Round-trips one media item through an activity intent. addToIntent writes its uri, MIME type and
 * DRM fields, and createMediaItemsFromIntent rebuilds an item from them, so both methods must
 * agree on the four extra keys and their value types.
 */
package com.quaravex.nitro.tools;

import android.content.Intent;

import com.google.android.exoplayer2.MediaItem;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Carries the media item to play in the activity intent: its uri as the intent data, its MIME
 * type and DRM configuration as extras.
 */
public final class VideoIntentUtil {

    /**
     * Only the scheme extra decides whether the reader looks at the other two DRM keys.
     */
    private static final String MIME_TYPE_EXTRA = "mime_type";
    private static final String DRM_SCHEME_EXTRA = "drm_scheme";
    private static final String DRM_LICENSE_URI_EXTRA = "drm_license_uri";
    private static final String DRM_KEY_REQUEST_PROPERTIES_EXTRA = "drm_key_request_properties";

    private VideoIntentUtil() {
    }

    /**
     * Covers the cast of the Serializable headers extra to HashMap.
     */
    @SuppressWarnings("unchecked")
    public static List<MediaItem> createMediaItemsFromIntent(Intent intent) {
        MediaItem.Builder builder = new MediaItem.Builder()
                .setUri(intent.getData())
                .setMimeType(intent.getStringExtra(MIME_TYPE_EXTRA));
        // Without a scheme the item gets no DRM, even when license uri or headers extras are
        // present.
        String drmScheme = intent.getStringExtra(DRM_SCHEME_EXTRA);
        if (drmScheme != null) {
            // Throws IllegalArgumentException when the stored scheme is not a UUID string.
            builder.setDrmUuid(UUID.fromString(drmScheme))
                    .setDrmLicenseUri(intent.getStringExtra(DRM_LICENSE_URI_EXTRA))
                    .setDrmLicenseRequestHeaders((HashMap<String, String>) intent.getSerializableExtra(DRM_KEY_REQUEST_PROPERTIES_EXTRA));
        }
        return Collections.singletonList(builder.build());
    }

    /**
     * Replaces what an earlier call wrote, so an item without DRM clears the previous item's DRM
     * extras.
     */
    public static void addToIntent(MediaItem mediaItem, Intent intent) {
        // Throws NullPointerException for an item without playback properties.
        MediaItem.PlaybackProperties playbackProperties = Objects.requireNonNull(mediaItem.playbackProperties);
        intent.setData(playbackProperties.uri).putExtra(MIME_TYPE_EXTRA, playbackProperties.mimeType);
        MediaItem.DrmConfiguration drmConfiguration = playbackProperties.drmConfiguration;
        if (drmConfiguration == null) {
            intent.removeExtra(DRM_SCHEME_EXTRA);
            intent.removeExtra(DRM_LICENSE_URI_EXTRA);
            intent.removeExtra(DRM_KEY_REQUEST_PROPERTIES_EXTRA);
            return;
        }
        // Headers are copied into a HashMap so the extra is Serializable and fits the reader's
        // cast. A null license uri is stored as null and read back as null.
        intent.putExtra(DRM_SCHEME_EXTRA, drmConfiguration.uuid.toString())
                .putExtra(DRM_LICENSE_URI_EXTRA, drmConfiguration.licenseUri != null ? drmConfiguration.licenseUri.toString() : null)
                .putExtra(DRM_KEY_REQUEST_PROPERTIES_EXTRA, new HashMap<>(drmConfiguration.requestHeaders));
    }
}
