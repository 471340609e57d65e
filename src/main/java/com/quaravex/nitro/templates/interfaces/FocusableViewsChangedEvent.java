package com.quaravex.nitro.templates.interfaces;

/**
 * The set of focusable children of a container has changed.
 */
public class FocusableViewsChangedEvent {
}
