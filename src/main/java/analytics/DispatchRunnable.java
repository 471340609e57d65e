/*
 * Finishes one dispatch started by onStartCommand: it asks the service's host to stop for the
 * recorded start id and logs when that request succeeds.
 */
package analytics;

public final class DispatchRunnable implements Runnable {
    public final AnalyticsService2 service;
    public final int startId;
    public final HitLogger logger;

    public DispatchRunnable(AnalyticsService2 service, int startId, HitLogger logger) {
        this.service = service;
        this.startId = startId;
        this.logger = logger;
    }

    @Override
    public final void run() {
        AnalyticsService2 ctx = this.service;
        int id = this.startId;
        HitLogger logger = this.logger;
        // service must be the instance whose context is the host; its stopSelfResult answer
        // decides whether anything is logged.
        if (((TaskHost) ctx.context).stopSelfResult(id)) {
            logger.logVerbose("Local AnalyticsService processed last dispatch request");
        }
    }
}
