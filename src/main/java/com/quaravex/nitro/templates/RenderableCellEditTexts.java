/*
 * Builds a form cell with two text fields, a link and a positive button. setData fills each view
 * from its key, wires "action" URLs to clicks and treats a submit from the bottom field like the
 * positive button. It also gives every child a focus listener and, after a delay, shows the
 * keyboard. Before Library.handleClick runs, a click writes the trimmed text of both fields into
 * the cell data. The focus listeners share mFocusTime and mFocusTargetRef to pull focus back to
 * the field that gained it first when several fields compete within FOCUS_THRESHOLD.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class RenderableCellEditTexts extends RenderableCellConstraintLayout {

    /**
     * TOP_TEXT and BOTTOM_TEXT are keys this cell writes into the data on a click. The other keys
     * are read from the data.
     */
    public static final String TOP_TEXT = "topText";
    public static final String BOTTOM_TEXT = "bottomText";
    public static final String POSITIVE_BUTTON_TITLE = "positiveButtonTitle";
    public static final String TOP_EDIT_TEXT = "topEditText";
    public static final String POSITIVE_BUTTON_CLICK_URL = "positiveButtonClickUrl";
    public static final String LINK_TEXT = "linkText";
    public static final String LINK_BUTTON_CLICK_URL = "linkButtonClickUrl";
    public static final String BOTTOM_EDIT_TEXT = "bottomEditText";

    /**
     * In milliseconds. It is both the keyboard delay and the time window for competing focus
     * changes.
     */
    private static final int FOCUS_THRESHOLD = 300;

    private DynamicEditText mTopEditText;
    private DynamicEditText mBottomEditText;
    private DynamicTextView mLinkTextView;
    private DynamicButton mPositiveButton;
    /**
     * Starts at 0, so the first focus gain is always more than FOCUS_THRESHOLD after it and is
     * accepted.
     */
    private long mFocusTime = 0;
    /**
     * A weak reference, so holding the target does not keep the view from being garbage collected.
     */
    private WeakReference<View> mFocusTargetRef = null;

    public RenderableCellEditTexts(final Context context) {
        super(context);
    }

    public RenderableCellEditTexts(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableCellEditTexts(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    private void _init() {
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mFocusTargetRef != null) {
            // Drops the target when the cell leaves the window.
            mFocusTargetRef.clear();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        mTopEditText = findViewById(R.id.topEditText);
        mBottomEditText = findViewById(R.id.bottomEditText);
        mLinkTextView = findViewById(R.id.linkTextView);
        mPositiveButton = findViewById(R.id.button_positive);
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        super.setData(data);
        // Content is set only for keys that are present, so a reused cell keeps earlier content
        // for missing keys.
        setDynamicViewContent(data, POSITIVE_BUTTON_TITLE, mPositiveButton);
        setDynamicViewContent(data, LINK_TEXT, mLinkTextView);
        setDynamicViewContent(data, TOP_EDIT_TEXT, mTopEditText);
        setDynamicViewContent(data, BOTTOM_EDIT_TEXT, mBottomEditText);
        setClickAction(data, POSITIVE_BUTTON_CLICK_URL, mPositiveButton);
        setClickAction(data, LINK_BUTTON_CLICK_URL, mLinkTextView);

        // Search, Done or an Enter key-down on the bottom field acts like the positive button.
        // Unlike the button, this path does not check the "action" scheme. Other editor actions
        // come without a key event.
        mBottomEditText.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
			boolean handled = false;

			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				final Uri uri = getUri(data, POSITIVE_BUTTON_CLICK_URL);
				if (uri != null) {
					handleOnClickListener(data, mPositiveButton, uri);
				}
				// Returning true consumes the event even when no URL is set, so the keyboard's
				// default action does not run.
				handled = true;
			}
			return handled;
		});

        DynamicEditText focusTarget = null;
        // Each direct child gets this listener, which replaces any earlier focus listener. The
        // first visible DynamicEditText in child order becomes focusTarget.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(view, hasFocus));
            if (getChildAt(i).getVisibility() == VISIBLE && getChildAt(i) instanceof DynamicEditText && focusTarget == null) {
                focusTarget = (DynamicEditText) getChildAt(i);
            }
        }

        if (focusTarget != null) {
            // After FOCUS_THRESHOLD ms, showKeyboard runs on the focus target's message queue.
            focusTarget.postDelayed(() -> showKeyboard(), FOCUS_THRESHOLD);
        }
    }

    private void setDynamicViewContent(HashMap<String, Object> data, String key, DynamicView view) {
        if (data.containsKey(key)) {
            view.setContent(data.get(key));
        }
    }

    private void setClickAction(HashMap<String, Object> cellData, String key, View view) {
        // Null when the key is missing, and then no listener is set.
        Uri uri = getUri(cellData, key);
        if (uri == null) {
            return;
        }
        // A listener is set only for the "action" scheme. Other URLs leave the view's earlier
        // listener in place.
        if ("action".equals(uri.getScheme())) {
            view.setOnClickListener(v -> onClickAction(cellData, view, uri));
        }
    }

    private void onClickAction(HashMap cellData, View view, Uri uri) {
        this.handleOnClickListener(cellData, view, uri);
    }

    private Uri getUri(HashMap<String, Object> cellData, String key) {
        if (cellData.containsKey(key)) {
            // String.valueOf turns a null value into the text "null".
            return Uri.parse(String.valueOf(cellData.get(key)));
        }
        return null;
    }

    private void handleOnClickListener(HashMap<String, Object> cellData, View view, Uri uri) {
        // This writes into the shared cell map, so text such as " abc " is stored as "abc" and
        // stays there after the click.
        if (mTopEditText.getText() != null) {
            cellData.put(TOP_TEXT, mTopEditText.getText().toString().trim());
        }

        if (mBottomEditText.getText() != null) {
            cellData.put(BOTTOM_TEXT, mBottomEditText.getText().toString().trim());
        }
        Library.handleClick(this.getContext(), uri.getHost(), view, cellData);
    }

    /**
     * Worked example: field A gains focus at t=1000 and is accepted, which sets the clock and the
     * target. Field B gains focus at t=1100, a difference of 100, so the competing branch runs and
     * does nothing because B is not the target. When A loses focus at t=1100, it is the target, so
     * focusTargetView is posted and A takes focus back.
     */
    private void onFocusChanged(View view, boolean gainFocus) {
        long newFocusTime = System.currentTimeMillis();
        long timeDifference = newFocusTime - mFocusTime;
        if (gainFocus && (timeDifference > FOCUS_THRESHOLD)) {
            mFocusTime = newFocusTime;
            mFocusTargetRef = new WeakReference<>(view);
        } else if (timeDifference <= FOCUS_THRESHOLD) {
            // editTexts are competing for focus. switch to the best effort target
            if (view == mFocusTargetRef.get() && mFocusTargetRef != null) {
                // The focused view is the original target -> request the original target
                mFocusTargetRef.get().post(() -> focusTargetView());
            }
        }
    }

    private void focusTargetView() {
        // Runs as a posted task, so it comes after the current focus change finishes.
        mFocusTargetRef.get().requestFocus();
    }

    private void showKeyboard() {
        this.requestFocus();

        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_IMPLICIT asks for the keyboard as an implicit request rather than a forced one.
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }
}
