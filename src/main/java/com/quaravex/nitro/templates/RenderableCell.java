package com.quaravex.nitro.templates;

import java.util.HashMap;

/**
 * Root view of a list cell.
 */
public interface RenderableCell {
    HashMap getTrackingConfig();
}
