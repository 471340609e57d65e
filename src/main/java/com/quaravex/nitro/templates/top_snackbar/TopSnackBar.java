package com.quaravex.nitro.templates.top_snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.quaravex.nitro.databinding.TopSnackbarLayoutBinding;
import com.quaravex.nitro.databinding.TopSnackbarLayoutIncludeBinding;

/**
 * Snackbar shown at the top of the screen: a text and an optional close image on a coloured bar
 * (top_snackbar_layout with top_snackbar_layout_include).
 */
public class TopSnackBar extends BaseTransientBottomBar<TopSnackBar> {

    private final TopSnackbarLayoutIncludeBinding mBinding;

    private TopSnackBar(ViewGroup parent, TopSnackbarLayout content, TopSnackbarLayoutIncludeBinding binding) {
        super(parent, content, content);
        mBinding = binding;
        // The bar's own background and padding give way to the coloured content; it fades, as
        // sliding in from below would not suit a bar at the top.
        getView().setBackgroundTintList(null);
        getView().setBackgroundColor(Color.TRANSPARENT);
        getView().setPadding(0, 0, 0, 0);
        setAnimationMode(ANIMATION_MODE_FADE);
        ViewGroup.LayoutParams params = getView().getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            ((CoordinatorLayout.LayoutParams) params).gravity = Gravity.TOP;
        } else if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = Gravity.TOP;
        }
    }

    /**
     * The bar goes into the nearest CoordinatorLayout above view, else into the activity content.
     * duration is one of the LENGTH_ constants or milliseconds. The close image stays hidden until
     * setCloseAction.
     */
    public static TopSnackBar make(View view, CharSequence text, int duration) {
        ViewGroup parent = findSuitableParent(view);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TopSnackbarLayout content = TopSnackbarLayoutBinding.inflate(inflater, parent, false).getRoot();
        TopSnackBar snackBar = new TopSnackBar(parent, content, TopSnackbarLayoutIncludeBinding.inflate(inflater, content));
        snackBar.mBinding.topSnackbarTextView.setContent(text);
        snackBar.mBinding.topSnackbarCloseImage.setVisibility(View.GONE);
        snackBar.setDuration(duration);
        return snackBar;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        while (view != null) {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return fallback;
    }

    public TopSnackBar setBackgroundColor(int color) {
        mBinding.getRoot().setBackgroundColor(color);
        return this;
    }

    /**
     * Shows the close image. A tap on it runs listener, which may be null, and dismisses the bar.
     */
    public TopSnackBar setCloseAction(View.OnClickListener listener) {
        mBinding.topSnackbarCloseImage.setVisibility(View.VISIBLE);
        mBinding.topSnackbarCloseImage.setOnClickListener(v -> onActionClick(this, listener, v));
        return this;
    }

    public static void onActionClick(TopSnackBar snackBar, View.OnClickListener listener, View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        snackBar.dismiss();
    }
}
