/*
 * Calls the wrapped Callable and turns any Throwable into a logged error and a null result, so
 * null means either failure or a null return.
 */
package app.executor;

import java.util.concurrent.Callable;

import logging.LogManager;

/**
 * A safe callable runner class
 *
 */
public class SafeCallable implements Callable<Object> {

    public final Callable callable;

    public SafeCallable(NamedExecutor named, Callable callable) {
        this.callable = callable;
    }

    @Override
    public Object call() {
        try {
            return callable.call();
        } catch (Throwable e) {
            LogManager.getLogger().error("Callable error [%s] of type [%s]", e.getMessage(), e.getClass().getCanonicalName());
        }
        return null;
    }
}
