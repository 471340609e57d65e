/*
 * Provides a single-thread ScheduledThreadPoolExecutor whose thread comes from a
 * NamedThreadFactory; a rejected task is logged with the executor's name instead of throwing
 * RejectedExecutionException.
 */
package app.executor;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import logging.LogManager;

/**
 * A named executor with a single thread
 *
 */
public class NamedExecutor implements TaskExecutor {

    public ScheduledThreadPoolExecutor executor;

    public NamedExecutor(final String name, boolean cycling) {
        executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(name),
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor pool) {
                        LogManager.getLogger().warn("Runnable [%s] rejected from [%s] ", runnable.toString(), name);
                    }
                });
        // Without cycling the core thread exits after 10 ms idle and is recreated on the next
        // task; PeriodicTimer passes true to keep it.
        if (!cycling) {
            executor.setKeepAliveTime(10, TimeUnit.MILLISECONDS);
            executor.allowCoreThreadTimeOut(true);
        }
    }
}
