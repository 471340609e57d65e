/*
 * Holds a named repeating job: the task, its initial delay and period in milliseconds, and a
 * dedicated cycling NamedExecutor; TimerFireTask performs one firing.
 */
package app.executor;

import java.util.concurrent.ScheduledFuture;

import logging.AppLogger;
import logging.Formats;
import logging.LogManager;

/** A periodic timer
 *
 */
public class PeriodicTimer {

    public ScheduledFuture future;
    public TaskExecutor executor;
    public String name;
    public Runnable task;
    public long initialDelay;
    public long period;
    public AppLogger logger;
    public boolean running;

    public PeriodicTimer(Runnable task, long initial, long period, String name) {
        this.executor = new NamedExecutor(name, true);
        this.name = name;
        this.task = task;
        this.initialDelay = initial;
        this.period = period;
        this.running = true;
        this.logger = LogManager.getLogger();
        // Both times are logged in seconds, e.g. a period of 30000 ms is divided to 30.0 before
        // formatting with the shared decimal format.
        final String periodInSeconds = Formats.decimalFormat.format(period / 1000.0);
        final String initialInSeconds = Formats.decimalFormat.format(initial / 1000.0);
        logger.debug("%s configured to fire after %s seconds of starting and cycles every %s seconds", name, initialInSeconds, periodInSeconds);
    }
}
