/*
 * Wraps a one-thread scheduled executor, so scheduled tasks run one at a time, and keeps the
 * latest ScheduledFuture, null until set.
 */
package analytics;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public final class SchedulerHolder {
    public final ScheduledExecutorService executor;
    public ScheduledFuture<?> scheduledTask;

    public SchedulerHolder() {
        ud.ThreadFactory threadFactory = ThreadPool.factory;
        this.scheduledTask = null;
        // The unconfigurable wrapper stops callers from casting it back to change pool settings.
        this.executor = Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1));
    }
}
