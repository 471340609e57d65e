/*
 * Binds a settings toggle cell to one setting. setData picks the toggle or the checkbox view,
 * shows the stored value and observes the settings Property named by "settingKey", so outside
 * changes update the view. User changes go through mOnCheckedChangeListener, which records
 * analytics and calls Library.handleCheckBoxClick. Every programmatic change to the checked state
 * first detaches that listener, so only user input reaches it. The observer is removed when
 * setData binds again and when the view is detached.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import app.analytics2.AppEventFactory;
import app.analytics2.EventType;
import kotlin.Unit;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.analytics.AnalyticsExtensionsKt;
import com.quaravex.nitro.managers.SettingsManager;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

public class RenderableCellCheckbox extends RenderableCellConstraintLayout {

    /**
     * Keys in the tracking config whose values replace "%s" in the page title and event value,
     * picked by the new checked state.
     */
    private static final String ON_PARAM = "onParam";
    private static final String OFF_PARAM = "offParam";
    /**
     * Names the setting, both for the stored value and for the Property lookup.
     */
    private static final String SETTING_KEY = "settingKey";
    private static final String BUTTON_CLICK_URL = "buttonClickUrl";
    private static final String ACTION_BUTTON = "actionButton";
    private static final String TOGGLE_TITLE = "toggleTitle";

    public CompoundButton mCheckBox = null;
    public HashMap<String, Object> mData = null;
    /**
     * When the data has "clickUrl" and a Property is bound, the box is flipped back. The shown
     * state then changes only when the Property reports a new value through applyCheckState, while
     * handleCheckBoxClick still gets the requested isChecked.
     */
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            trackCheck(RenderableCellCheckbox.this, isChecked);
            if (mData.containsKey("clickUrl") && mUpdateProperty != null){
                // revert the checkbox to its original state without notifying the listener
                mCheckBox.setOnCheckedChangeListener(null);
                mCheckBox.setChecked(!isChecked);
                mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
            // The current activity is passed here, not this view's context.
            Library.handleCheckBoxClick(NitroApplication.getCurrentActivity(), mCheckBox, mData, isChecked);
            LoggerManager.info(mData.get(SETTING_KEY) + " check changed to " + isChecked);

        }
    };

    /**
     * The observed setting Property. It stays null when the lookup fails or finds nothing, and
     * then the box gets no live updates.
     */
    public Property<Boolean> mUpdateProperty = null;

    public RenderableCellCheckbox(final Context context) {
        super(context);
        _init();
    }

    public RenderableCellCheckbox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableCellCheckbox(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        _init();
    }

    private void _init() {
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setData(HashMap<String, Object> data) {
        super.setData(data);
        mData = data;
        final String view = TOGGLE_TITLE;
        // Data containing "toggleTitle" selects R.id.toggle, and any other data selects
        // R.id.checkbox. Only the chosen view is made visible here.
        mCheckBox = findViewById(data.containsKey(view) ? R.id.toggle : R.id.checkbox);
        mCheckBox.setVisibility(View.VISIBLE);
        // A missing "settingKey" becomes the text "null", and that text is then used as the key.
        final String key = String.valueOf(data.get(SETTING_KEY));
        final Object storedValue = SettingsManager.fetchValue(key);
        // The change listener is detached here and attached again only at the end of setData, so
        // loading the stored value is not handled as a user change.
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(Utils.isTrue(storedValue));
        try {
            // The observer from an earlier bind is removed first, so a reused cell does not keep
            // following an older setting.
            if (mUpdateProperty != null) {
                mUpdateProperty.removeObserver(this);
                mUpdateProperty = null;
            }
            final NitroApplication app = NitroApplication.getInstance();
            // If this throws, the error is logged and mUpdateProperty stays null, because it was
            // reset above.
            mUpdateProperty = Utils.getPropertyFromObject(app.getSettingsManager(), key.trim());
            if (mUpdateProperty != null){
                // Updates go through applyCheckState, so an outside change to the setting does not
                // fire the user-change listener.
                mUpdateProperty.onChanged(this, value -> {
                   applyCheckState(value);
                });
            }
        }  catch (Exception e) {
            LoggerManager.error(e, "cant locate the property with name %s for the check box", key);
        }
        mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        setupActionButton(data);
    }

    /**
     * The action button is shown only when "actionButton" is in the data. It is found by tag, and
     * it gets a click handler only when "buttonClickUrl" holds a value.
     */
    private void setupActionButton(HashMap<String, Object> data) {
        if (!data.containsKey(ACTION_BUTTON)) {
            return;
        }

        DynamicTextView actionButton = (DynamicTextView) findViewWithTag(ACTION_BUTTON);
        actionButton.setVisibility(View.VISIBLE);

        String buttonClickUrl = (String) data.get(BUTTON_CLICK_URL);
        if (buttonClickUrl != null)
            actionButton.setOnClickListener(v -> onActionButtonClick(data, buttonClickUrl, v));
    }

    /**
     * Uses the same detach, set and reattach order as setData, for updates that come from the
     * Property.
     */
    private void applyCheckState(final Boolean isCheck) {
        mCheckBox.setOnCheckedChangeListener(null);
        mCheckBox.setChecked(isCheck);
        mCheckBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * The URL is put into a copy of the data under "clickUrl", so the cell's own map is not
     * changed.
     */
    private void onActionButtonClick(HashMap<String, Object> data, String buttonClickUrl, View v) {
        Library.handleClick(getContext(), null, "clickUrl",
				new HashMap<String, Object>() {
					{
						putAll(data);
						put("clickUrl", buttonClickUrl);
					}
				});
    }

    /**
     * Static, so it works for any RenderableCell. Without a tracking config it returns at once.
     * For example, the pageTitle "Alerts %s" with onParam "on" and a checked box becomes "Alerts
     * on". An event is published only when pageTitle is not null, and a missing eventValue is sent
     * as "".
     */
    public static void trackCheck(RenderableCell cell, boolean isChecked) {
        if (cell.getTrackingConfig() == null)
            return;

        HashMap<String, Object> trackingConfig = cell
                .getTrackingConfig();

        String category = (String) trackingConfig.get("pageCategory");
        String pageTitle = (String) trackingConfig.get("pageTitle");
        String eventValue = (String) trackingConfig.get("eventValue");
        if (pageTitle != null && pageTitle.contains("%s"))
            pageTitle = String.format(pageTitle,
                    isChecked ? trackingConfig.get(ON_PARAM)
                            : trackingConfig.get(OFF_PARAM));

        if (eventValue != null && eventValue.contains("%s"))
            eventValue = String.format(eventValue,
                    isChecked ? trackingConfig.get(ON_PARAM)
                            : trackingConfig.get(OFF_PARAM));

        if (eventValue == null)
            eventValue = "";

        if (pageTitle != null)
			AnalyticsExtensionsKt
					.publish(AppEventFactory
							.create(app.analytics2.EventType.Event, null, category, pageTitle, eventValue,
									(Bundle b) -> {
										// The callback adds nothing to the bundle.
										return Unit.INSTANCE;
									}), 1);

    }

    @Override
    public void onDetachedFromWindow() {
        // Stops updates from the Property while detached. A later setData registers the observer
        // again.
        super.onDetachedFromWindow();
        if (mUpdateProperty != null) {
            mUpdateProperty.removeObserver(this);
        }

    }

}
