package com.quaravex.nitro.interfaces;

/**
 * Observer of a Property: called with the new value.
 */
public interface Observing<T> {
    void onUpdate(T value);
}
