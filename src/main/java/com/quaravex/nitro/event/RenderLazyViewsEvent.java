package com.quaravex.nitro.event;

/**
 * Tells lazily rendered views that they should render now.
 */
public class RenderLazyViewsEvent {
}
