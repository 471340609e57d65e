package com.quaravex.nitro.templates.recyclerview;

/**
 * Layout manager that lays out items this many pixels beyond the visible area, so they are bound
 * before they scroll into view.
 */
public interface ExtraSpacedLayoutManager {
    void setExtraSpace(int extraSpace);
}
