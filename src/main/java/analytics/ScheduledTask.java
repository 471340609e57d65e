/*
 * Runs one of three jobs chosen by type: connecting an AnalyticsClient, the client's daily
 * stale-hit cleanup, or disconnecting an idle ServiceCallback.
 */
package analytics;

import android.database.sqlite.SQLiteException;

import u5.ExecutorHolder;

import java.util.Objects;

public final class ScheduledTask extends Task {
	public final int type;
	public final Object target;

	@Override
	public final void run() {
		switch (this.type) {
		case 0:
			AnalyticsClient delegate = (AnalyticsClient)this.target;
            HitLogger callback = new HitLogger(delegate);
			delegate.connect(callback);
            break;
		case 1:
			AnalyticsClient c = (AnalyticsClient)this.target;
			Objects.requireNonNull(c);
			try {
                c.localStore.deleteStaleHits();
                // A failed delete skips the flush, and the job still reschedules itself 86,400,000
                // ms (24 hours) later.
                c.flushQueue();
            } catch (SQLiteException e) {
                c.logWarn("Failed to delete stale hits", e);
            }
            c.cleanupScheduler.schedule(86400000L);
            break;
		default:
        // Any type other than 0 or 1 treats the target as a ServiceCallback and disconnects only
        // if it is still connected.
        ServiceCallback sc = (ServiceCallback)this.target;
        Objects.requireNonNull(sc);
        ExecutorHolder.verifyThread();
        if (sc.isConnected()) {
            sc.logVerbose("Inactivity, disconnecting from device AnalyticsService");
            sc.disconnect();
        }
            break;
        }
	}

	public ScheduledTask(AnalyticsClient c, AnalyticsContext c2, int type) {
        super(c2);
        this.type = type;
        this.target = c;
    }

    public ScheduledTask(ServiceCallback tc, AnalyticsContext c) {
        super(c);
        this.type = 2;
        this.target = tc;
    }
}
