/*
 * Prints a throwable's stack trace, followed by the traces of any throwables recorded as
 * suppressed for it in a weakly keyed cache.
 */
package analytics;

import java.io.PrintStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class SuppressedPrinter extends ThrowablePrinter {
    public final AnalyticsService2 cache;

    public SuppressedPrinter() {
        this.cache = new AnalyticsService2<>(8);
    }

    @Override
    public final void printTo(Throwable th, PrintStream printStream) {
        th.printStackTrace(printStream);
        AnalyticsService2 analyticsService2 = this.cache;
        // Entries whose keys the reference queue has enqueued are removed first, so the lists of
        // collected throwables are dropped.
        for (Reference poll = ((ReferenceQueue) analyticsService2.context).poll(); poll != null; poll = ((ReferenceQueue) analyticsService2.context).poll()) {
            ((ConcurrentHashMap) analyticsService2.parent).remove(poll);
        }
        // A lookup key needs no queue; it matches a stored key by identity hash and by having the
        // same referent.
        ThrowableKey key = new ThrowableKey(th, null);
        List list = (List) ((ConcurrentHashMap) analyticsService2.parent).get(key);
        if (list == null) {
            return;
        }
        synchronized (list) {
            for (Throwable th2 : (List<Throwable>) list) {
                printStream.print("Suppressed: ");
                th2.printStackTrace(printStream);
            }
        }
    }
}
