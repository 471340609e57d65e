/*
 * A FrameLayout overlay with a progress bar and message text that fades into a parent view and
 * back out. show inflates it, adds it at zero opacity and animates it to full opacity, while hide
 * animates it back to zero and can detach it. The child views are bound in onFinishInflate, so
 * setTitle works only on instances inflated from the layout.
 */
package com.quaravex.nitro.tools;

import android.content.Context;
import android.os.Build;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.templates.BlankFragment;

public class LoadingIndicator extends FrameLayout {

    private ProgressBar mProgressBar;
    private TextView mTextViewTitle;

    public LoadingIndicator(Context context) {
        super(context);
        _init();
    }

    public LoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public LoadingIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LoadingIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init();
    }

    private void _init() {
    }

    /**
     * Expects the view to still be attached to a ViewGroup when the fade-out ends.
     */
    private void removeFromParent(boolean removeFromParent) {
        if (removeFromParent) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private static void runIfNotNull(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * A BlankFragment is replaced by its container view; any other object must itself be a
     * ViewGroup. The layout root must be a LoadingIndicator for the cast, and inflating without
     * attaching lets addView fit it to the parent.
     */
    @NonNull
    public static LoadingIndicator show(@NonNull Object parentToBeAddedTo, @Nullable Runnable endAction) {
        ViewGroup parentViewGroup;

        if (parentToBeAddedTo instanceof BlankFragment) {
            parentViewGroup = (ViewGroup) (((BlankFragment) parentToBeAddedTo).getContainer());
        } else {
            parentViewGroup = (ViewGroup) parentToBeAddedTo;
        }

        LoadingIndicator loadingIndicator = (LoadingIndicator) LayoutInflater.from(parentViewGroup.getContext()).inflate(R.layout.loading_indicator, parentViewGroup, false);
        // Starting fully transparent makes the fade-in visible.
        loadingIndicator.setAlpha(0);
        parentViewGroup.addView(loadingIndicator);

        loadingIndicator.fadeIn(endAction);
        return loadingIndicator;
    }

    public void fadeIn(@Nullable Runnable endAction) {
        animate().alpha(1).withEndAction(() -> runIfNotNull(endAction));
    }

    public void hide(final boolean removeAfterFadeOut) {
        // With false, the indicator stays attached at zero opacity and fadeIn can show it again.
        animate().alpha(0).withEndAction(() -> removeFromParent(removeAfterFadeOut)).start();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mTextViewTitle = findViewById(R.id.text_view_message);
        mProgressBar = findViewById(R.id.progress_bar);
        NitroApplication.getInstance().getFlavorDelegate().stylizeLoadingIndicator(mProgressBar);
    }

    public void setTitle(String text) {
        mTextViewTitle.setText(text);
    }
}
