/*
 * Runs a task through SerialExecutor.execute, then drains the executor's shared queue on the same
 * thread, taking the head entry under the queue lock until the queue is empty, when running is
 * cleared.
 */
package app.executor;

import java.util.Objects;

/**
 * A simple serial task
 *
 */
public class SerialTask implements Runnable {

    public final Runnable task;
    public final SerialExecutor serialExecutor;

    public SerialTask(SerialExecutor serialExecutor, Runnable task) {
        this.serialExecutor = serialExecutor;
        this.task = task;
    }

    @Override
    public void run() {
        SerialExecutor.execute(serialExecutor, task);
        Runnable next;

        while (true) {
            // The empty check and clearing running share one locked block, so code that locks the
            // queue cannot add an entry between them unseen.
            synchronized (serialExecutor.queue) {
                Objects.requireNonNull(serialExecutor);
                if (!serialExecutor.queue.isEmpty()) {
                    next = serialExecutor.queue.get(0);
                    serialExecutor.queue.remove(0);
                } else {
                    serialExecutor.running = false;
                    return;
                }
            }
            SerialExecutor.execute(serialExecutor, next);
        }
    }
}
