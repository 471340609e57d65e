/*
 * Posts a delayed what=1 message carrying AnalyticsService.TOKEN to a main-looper handler whose
 * callback is an ExpiryCallback.
 */
package analytics;

import android.os.Handler;

public final class DispatchScheduler implements MessageScheduler {
    public Handler handler;
    public final AnalyticsService service;

    public DispatchScheduler(AnalyticsService analyticsService, HitLogger hitLogger) {
        this.service = analyticsService;
        this.handler = new ThreadHandler(analyticsService.context.getMainLooper(), new ExpiryCallback(this));
    }

    public final void schedule(long j) {
        // Any pending message is removed first, so each call restarts the delay instead of adding
        // a second timer.
        this.handler.removeMessages(1, AnalyticsService.TOKEN);
        Handler handler = this.handler;
        Object obj = AnalyticsService.TOKEN;
        handler.sendMessageDelayed(handler.obtainMessage(1, obj), j);
    }
}
