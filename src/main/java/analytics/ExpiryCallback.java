/*
 * Handler callback that, on a message with what 1 carrying the scheduler's dispatch token,
 * dispatches through the owner and reschedules itself unless dispatching is paused.
 */
package analytics;

import android.os.Handler;
import android.os.Message;

public final class ExpiryCallback implements Handler.Callback {
    public ExpiryCallback(DispatchScheduler scheduler) {
        this.owner = scheduler;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (1 == msg.what && MessageScheduler.dispatchToken.equals(msg.obj)) {
            this.owner.analyticsService.dispatch();
            if (this.owner.analyticsService.isPaused()) return true;
            DispatchScheduler scheduler = this.owner;
            // 1800000 ms is 30 minutes.
            int interval = 1800000;
            scheduler.schedule(interval);
        }
        // Returning true marks every message as handled, so the Handler's own handleMessage never
        // sees it.
        return true;
    }

    public final DispatchScheduler owner;
}
