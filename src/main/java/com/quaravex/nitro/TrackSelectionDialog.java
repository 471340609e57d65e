package com.quaravex.nitro;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;

/**
 * Dialog for choosing the video, audio and text tracks of a media item, one tab per renderer
 * type. The save button closes it.
 */
public final class TrackSelectionDialog extends DialogFragment {

    /**
     * True when at least one renderer of a supported type (video, audio, text) has tracks, so the
     * dialog would have a tab to show.
     */
    public static boolean willHaveContent(MappedTrackInfo mappedTrackInfo) {
        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            int trackType = mappedTrackInfo.getRendererType(i);
            if (mappedTrackInfo.getTrackGroups(i).length > 0
                    && (trackType == C.TRACK_TYPE_VIDEO || trackType == C.TRACK_TYPE_AUDIO || trackType == C.TRACK_TYPE_TEXT)) {
                return true;
            }
        }
        return false;
    }

    public static void onSelectionClick(TrackSelectionDialog dialog, View view) {
        dialog.dismiss();
    }
}
