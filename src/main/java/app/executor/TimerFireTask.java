/*
 * One PeriodicTimer firing: logs the timer name at debug level, then runs its task.
 */
package app.executor;

public class TimerFireTask implements Runnable {

    public final PeriodicTimer owner;

    public TimerFireTask(PeriodicTimer timer) {
        this.owner = timer;
    }

    @Override
    public void run() {
        owner.logger.debug("%s fired", owner.name);
        owner.task.run();
    }
}
