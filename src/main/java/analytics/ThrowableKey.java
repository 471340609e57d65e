package analytics;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Weak map key that matches a Throwable by identity without keeping it alive.
 */
public final class ThrowableKey extends WeakReference<Throwable> {
    public final int hash;

    /**
     * The hash is taken at construction so it stays the same after the Throwable is collected. A
     * key stored in the map is given the map's queue, so it is enqueued once the Throwable is
     * collected; a key made only for a lookup needs none.
     */
    public ThrowableKey(Throwable th, ReferenceQueue<Throwable> queue) {
        super (th, queue);
        Objects.requireNonNull(th, "The referent cannot be null");
        this.hash = System.identityHashCode(th);
    }

    @Override
    public final boolean equals(Object o) {
        if (o == null || o.getClass() != ThrowableKey.class) {
            return false;
        }
        if (this == o) {
            return true;
        }
        ThrowableKey tk = (ThrowableKey)o;
        // Equality compares referents with ==, not Throwable.equals.
        return this.hash == tk.hash && this.get() == tk.get();
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
