/*
 * Runnable that performs one of two static RenderableVideoView routines on the stored view: mode 0
 * calls runUpdateStreamingTime, and any other value calls runDeferredAction.
 */
package com.quaravex.nitro.templates;

public final class VideoViewRunnable implements Runnable {

    // Selects which video view action run() performs
    public final int mode;
    public final RenderableVideoView videoView;

    /**
     * Both fields are final, so each run of an instance repeats the same action on the same view.
     */
    public VideoViewRunnable(RenderableVideoView video, int i) {
        this.mode = i;
        this.videoView = video;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                RenderableVideoView.runUpdateStreamingTime(this.videoView);
                return;
            default:
                RenderableVideoView.runDeferredAction(this.videoView);
                return;
        }
    }
    
}
