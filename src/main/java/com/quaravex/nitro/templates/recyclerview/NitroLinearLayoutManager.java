package com.quaravex.nitro.templates.recyclerview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list manager with extra layout space.
 */
public class NitroLinearLayoutManager extends LinearLayoutManager implements ExtraSpacedLayoutManager {

    private int mExtraSpace;

    public NitroLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void setExtraSpace(int extraSpace) {
        mExtraSpace = extraSpace;
    }

    /**
     * 0 keeps the default extra space, which is one page only while smooth scrolling.
     */
    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        if (mExtraSpace > 0) {
            extraLayoutSpace[0] = Math.max(extraLayoutSpace[0], mExtraSpace);
            extraLayoutSpace[1] = Math.max(extraLayoutSpace[1], mExtraSpace);
        }
    }
}
