package com.quaravex.nitro.templates.carousel;

/**
 * Pager adapter that repeats its items over many pages; getRealCount is the number of items.
 */
public interface LoopingPagerAdapter {
    int getRealCount();
}
