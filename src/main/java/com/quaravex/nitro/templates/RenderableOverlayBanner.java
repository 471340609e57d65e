package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.interfaces.RenderableExtensionsKt;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Overlay banner with a title and an action button that is shown once a click url is set.
 */

public class RenderableOverlayBanner extends RenderableConstraintLayout {
    private DynamicButton mActionButton;
    private DynamicTextView mTitleTextView;
    private List<Object> mVisibilityProperties;

    public static final String KEY_PROPERTY_VALUE = "value";
    public static final String KEY_PROPERTY = "property";
    public static final String KEY_PROPERTY_NAME = "propertyName";
    public static final String KEY_PROPERTY_DEFAULT = "default";


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mActionButton = findViewById(R.id.banner_button);
        mTitleTextView = findViewById(R.id.text_view_title);
        mActionButton.setVisibility(View.GONE);
        // The lambda keeps the click handling in one private method so it always sees the current
        // click url.
        mActionButton.setOnClickListener(view -> handleActionButtonClick(view));
        // The banner starts hidden. Only handleVisibility shows it here, and that returns early on
        // a null or empty list, so a banner with no visibility property stays hidden.
        this.setVisibility(GONE);
    }

    public RenderableOverlayBanner(Context context) {
        super(context);
    }

    public RenderableOverlayBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RenderableOverlayBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets title.
     *
     * @param title Text to be displayed as a title of this component. Resolved through
     *              {@link Utils#getLocalizedString(String)}.
     */
    public void setTitle(String title) {
        mTitleTextView.setText(Utils.getLocalizedString(title));
    }

    /**
     * Sets title of the button.
     *
     * @param title Text to be displayed as a title of the button. Resolved through
     *              {@link Utils#getLocalizedString(String)}.
     */
    public void setButtonTitle(String title) {
        mActionButton.setText(Utils.getLocalizedString(title));
    }


    /**
     * Sets the url opened by the action button and shows the button.
     *
     * @param clickUrl Url to be opened.
     */
    @Override
    public void setClickUrl(String clickUrl) {
        // The button is shown even for an empty url. Clicks on it then do nothing, because
        // handleActionButtonClick checks the url first.
        RenderableExtensionsKt.setClickUrl(this, clickUrl);
        mActionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the list of visibility properties which determine whether component should be visible.
     *
     * @return Returns list of maps which define property names, values and default values.
     */
    public List<Object> getVisibilityProperty() {
        return mVisibilityProperties;
    }

    /**
     * Sets visibility property which determines if the component is visible.
     *
     * @param visibilityProp String which is a JSON array. Each entry's property name is
     *                       resolved from the SettingsManager.
     *                       If all entries match, the component is displayed, otherwise it's hidden.
     */
    public void setVisibilityProperty(String visibilityProp) {
        if (visibilityProp == null) {
            return;
        }
        try  {
            // Each entry must be a map. A non-map entry throws ClassCastException, which is
            // logged, and handleVisibility is then not run.
            mVisibilityProperties = Utils.toList(Utils.toJsonArray(visibilityProp));
            for (Object obj : mVisibilityProperties) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> temp = (HashMap<String, Object>) obj;
                // Entries without a property name get no property, so handleVisibility uses their
                // default.
                if (temp.containsKey(KEY_PROPERTY_NAME)) {
                    // Replace property name with property access, which will pull the actual value
                    // from settings

                    temp.put(KEY_PROPERTY, Utils.getPropertyFromObject(NitroApplication.getInstance().getSettingsManager(), (String) temp.get(KEY_PROPERTY_NAME)));
                }
            }
            // Visibility is recomputed straight away, so a new property string takes effect
            // without another call.
            handleVisibility();
        } catch (NoSuchFieldException | ClassCastException | IllegalAccessException e ) {
            LoggerManager.warn("Failed to get the reflected fields %s", e.toString());
        }
    }


    /**
     * Determine whether we should show or hide the component based on the visibility properties.
     */
    public void handleVisibility() {
        // A null or empty list leaves the current visibility unchanged.
        if (mVisibilityProperties == null || mVisibilityProperties.isEmpty()) {
            return;
        }

        // All entries are combined with AND. For example, with one matching entry and one
        // unresolved entry whose default is false, the banner is hidden.
        boolean hasPropertiesToDisplay = true;
        for (Object obj : mVisibilityProperties) {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> propertyMap = (HashMap<String, Object>) obj;
            Property property = (Property) propertyMap.get(KEY_PROPERTY);
            // Every entry must carry boolean "value" and "default" entries. A missing one fails on
            // unboxing with NullPointerException, which setVisibilityProperty does not catch.
            boolean value = (Boolean) propertyMap.get(KEY_PROPERTY_VALUE);
            boolean def = (Boolean) propertyMap.get(KEY_PROPERTY_DEFAULT);

            // Only check property value if it exists, otherwise use the default.
            hasPropertiesToDisplay = hasPropertiesToDisplay && (property != null && property.value() != null
                    ? ((Boolean) property.value()).equals(value) : def);
        }
        this.setVisibility(Utils.getVisibilityValue(hasPropertiesToDisplay));


    }

    /**
     * Handles the OnClick event for the Action Button
     * @param view
     */
    private void handleActionButtonClick(View view) {
        // Clicks are ignored while no click url is set.
        if (!TextUtils.isEmpty(getClickUrl())) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("clickUrl", getClickUrl());
            // The data map is adjusted under the same "clickUrl" key before it is handed on.
            Utils.appendQueryParamsOnData(data, "clickUrl");
            // Goes directly to the library's click handler.
            Library.handleClick(this.getContext(), mActionButton, "clickUrl", data);
        }





    }




}
