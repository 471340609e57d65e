/*
 * Shows an empty-state card with an icon, title, description and an optional action button.
 * onFinishInflate finds the four child views, which setData and the setters then use, so those
 * must run after inflation. setData applies the map's sections, and only when the map has
 * "buttonClickUrl" does it style and wire the button; otherwise the button is hidden. A click is
 * limited to one per second, publishes an analytics event when the map's click tracking config has
 * both a category and a title, then hands the button and map to Library.handleClick under the
 * "buttonClickUrl" key.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import app.analytics2.AppEventFactory;
import app.analytics2.EventType;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.tools.ExtensionsKt;
import com.quaravex.nitro.tools.Utils;

import kotlin.Unit;

import java.util.HashMap;

public class RenderableEmptyCategoryView extends RenderableConstraintLayout {
    private static final String CLICK_TRACKING_CONFIG = "clickTrackingConfig";
    private static final String BUTTON_GRADIENT = "buttonGradient";
    public DynamicImageView mIconImageView;
    public DynamicTextView mTitleTextView;
    public DynamicTextView mDescriptionTextView;
    public DynamicButton mActionButton;
    /**
     * Milliseconds from SystemClock.elapsedRealtime of the last accepted click; it starts at 0, so
     * a first click passes once more than a second has elapsed since boot.
     */
    private long mLastClickTime = 0;

    public RenderableEmptyCategoryView(Context context) {
        super(context);
    }

    private void onActionButtonClick(HashMap data, View view) {
        // ignore repeated clicks within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // Stamped only for accepted clicks: with a last click at 5000 ms, one at 5600 is dropped
        // (600 < 1000) without moving the stamp, and one at 6100 passes.
        mLastClickTime = SystemClock.elapsedRealtime();

        // The config value must be a HashMap or absent; any other type throws ClassCastException
        // here.
        HashMap clickTrackingConfig = (HashMap) data.get(CLICK_TRACKING_CONFIG);
        if (clickTrackingConfig != null && clickTrackingConfig.containsKey("eventCategory")
                && clickTrackingConfig.containsKey("eventTitle")) {
            // Category and title become strings through String.valueOf, so a present but null
            // value becomes "null".
            AnalyticsExtensionsKt.publish(AppEventFactory.create(app.analytics2.EventType.Event, null,
                    String.valueOf(clickTrackingConfig.get("eventCategory")),
                    String.valueOf(clickTrackingConfig.get("eventTitle")), null, (Bundle bundle) -> Unit.INSTANCE), 1);
        }
        // Runs whether or not an event was published; Library.handleClick receives the key
        // "buttonClickUrl" and the map, not the URL itself.
        Library.handleClick(getContext(), mActionButton, "buttonClickUrl", data);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mIconImageView = findViewById(R.id.empty_view_icon);
        mTitleTextView = findViewById(R.id.empty_view_title);
        mDescriptionTextView = findViewById(R.id.empty_view_description);
        mActionButton = findViewById(R.id.empty_view_button);
    }

    public DynamicButton getActionButton() {
        return mActionButton;
    }

    public void setActionButtonTitle(String title) {
        mActionButton.setContent(title);
    }

    /**
     * Overloads View.setBackground(Drawable) by resolving the name through
     * Utils.getDrawableByName.
     */
    public void setBackground(String colorName) {
        setBackground(Utils.getDrawableByName(colorName));
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        // Calls ViewTagHelper.applySections directly instead of super.setData, which makes the
        // same call.
        ViewTagHelper.applySections(this, data);
        if (data.containsKey("buttonClickUrl")) {
            // The gradient is applied only when a click URL is also present.
            if (data.containsKey(BUTTON_GRADIENT)) {
                ExtensionsKt.setGradientBackground(mActionButton, (HashMap) data.get(BUTTON_GRADIENT));
            }
            // The listener keeps a reference to this data map and reads it on each click.
            mActionButton.setOnClickListener(view -> onActionButtonClick(data, view));
        } else {
            mActionButton.setVisibility(GONE);
        }
    }

    public void setDescription(String description) {
        mDescriptionTextView.setContent(description);
    }

    public void setIcon(String icon) {
        mIconImageView.setContent(icon);
    }

    public void setTitle(String title) {

        mTitleTextView.setContent(title);
    }

    public RenderableEmptyCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableEmptyCategoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
