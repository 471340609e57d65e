package com.quaravex.nitro.templates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/**
 * Empty fragment whose view is a bare container, e.g. for a LoadingIndicator.
 */
public class BlankFragment extends Fragment {

    private FrameLayout mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new FrameLayout(inflater.getContext());
        return mContainer;
    }

    /**
     * Null until onCreateView has run.
     */
    public ViewGroup getContainer() {
        return mContainer;
    }
}
