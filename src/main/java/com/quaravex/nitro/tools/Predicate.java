package com.quaravex.nitro.tools;

/**
 * A condition on one value.
 */
public interface Predicate<T> {
    boolean test(T value);
}
