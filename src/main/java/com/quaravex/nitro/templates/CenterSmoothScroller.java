/*
 * Smooth scroller for RecyclerView that stops with the target view centred in the visible box,
 * whatever the snap preference.
 */
package com.quaravex.nitro.templates;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * LinearSmoothScroller that centers the target view in the visible area.
 */

public class CenterSmoothScroller extends LinearSmoothScroller {

    public CenterSmoothScroller(Context context) {
        super(context);
    }

    @Override
    public int calculateDtToFit(final int viewStart, final int viewEnd, final int boxStart, final int boxEnd, final int snapPreference) {
        // The result is the box centre minus the view centre: a box from 0 to 1000 and a view from
        // 1200 to 1400 give 500 − 1300 = −800.
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }



}
