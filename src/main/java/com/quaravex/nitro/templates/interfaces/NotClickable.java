package com.quaravex.nitro.templates.interfaces;

/**
 * Marks list cells that must not be made clickable.
 */
public interface NotClickable {
}
