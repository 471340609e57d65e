/*
 * Input field configured from data through the DynamicView interface. setContent accepts either a
 * String, which Utils.toMap turns into a map, or a HashMap, and setData reads up to three keys
 * from it: an input type that can switch the field to a text or numeric password, a hint
 * translated by name, and a maximum length applied as a length filter. Keys that are absent change
 * nothing, so settings from an earlier call stay in place. All other setters forward this view and
 * the raw value to a matching ViewPropertyBinder helper.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

/**
 * Dynamic input view for listings.
 */

public class DynamicEditText extends AppCompatEditText implements DynamicView {

    /**
     * Tells the type of the input.
     */
    public static final String INPUT_TYPE = "inputType";
    /**
     * Input type value for a numeric password.
     */
    public static final String INPUT_TYPE_NUMBER_PASSWORD = "numberPassword";
    /**
     * Input type value for a text password.
     */
    public static final String INPUT_TYPE_TEXT_PASSWORD = "textPassword";
    /**
     * Hint to be shown in EditText.
     */
    public static final String HINT = "hint";
    /**
     * Maximum length for the input.
     */
    public static final String MAX_LENGTH = "maxLength";

    public DynamicEditText(Context context) {
        super(context);
    }

    public DynamicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContent(final Object content) {
        // Visibility follows whether the content is non-null, as mapped by
        // Utils.getVisibilityValue; null then returns before any map is read.
        setVisibility(Utils.getVisibilityValue(content != null));
        if (content == null) {
            return;
        }
        // A String is never a HashMap, so at most one of these two branches runs; other types
        // change only visibility.
        if (content instanceof String) {
            setData(Utils.toMap((String) content));
        }
        if (content instanceof HashMap) {
            setData((HashMap) content);
        }

    }

    private void setData(HashMap map) {
        // Values are read through String.valueOf, so the map may hold strings or other objects
        // such as numbers.
        if (map.containsKey(INPUT_TYPE)) {
            String inputType = String.valueOf(map.get(INPUT_TYPE));
            // Only the two password values are recognised, matching INPUT_TYPE_TEXT_PASSWORD and
            // INPUT_TYPE_NUMBER_PASSWORD; any other value leaves the current input type unchanged.
            switch (inputType) {
                case "textPassword":
                    // The class and variation flags are OR-ed together, as InputType needs both to
                    // describe a password field.
                    setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case "numberPassword":
                    setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    break;
            }
        }
        if (map.containsKey(DynamicEditText.HINT)) {
            // The hint value is a string name looked up through the application's
            // LocalizationManager, and the translation is what gets shown.
            setHint(NitroApplication.getInstance().getLocalizationManager().getTranslatedStringByName(String.valueOf(map.get(DynamicEditText.HINT)))); //instructions are localized
        }
        // Set max length
        if (map.containsKey(DynamicEditText.MAX_LENGTH)) {
            // The new array replaces every filter set before, so this length filter becomes the
            // only one on the field.
            InputFilter[] FilterArray = new InputFilter[1];
            // For maxLength "8" the filter keeps input to eight characters; a value whose text is
            // not an integer, such as "8.0", makes Integer.valueOf throw NumberFormatException.
            FilterArray[0] = new InputFilter.LengthFilter(Integer.valueOf(String.valueOf(map.get(DynamicEditText.MAX_LENGTH))));
            setFilters(FilterArray);
        }
    }

    @Override
    public String getTranslatedStringById(int id) {
        // Resolves the id through LocalizationHelper with this view as the target.
        return LocalizationHelper.getLocalizedString(this, id);
    }

    @Override
    public void setAnimateLayoutChanges(String animateLayoutChanges) {
        // Every setter from here on only forwards to ViewPropertyBinder, which decides how the
        // String value is read.
        ViewPropertyBinder.setLayoutTransitionEnabled(this, animateLayoutChanges);
    }

    @Override
    public void setBackgroundColor(final String color) {
        ViewPropertyBinder.setBackgroundColorOnView(this, color);
    }

    @Override
    public void setBackgroundResourceName(final String backgroundResourceName) {
        ViewPropertyBinder.setBackgroundDrawable(this, backgroundResourceName);
    }

    @Override
    public void setCollapseMode(String collapseMode) {
        ViewPropertyBinder.setCollapseModeOnView(this, collapseMode);
    }

    @Override
    public void setCoordinatorBehavior(String coordinatorBehavior) {
        ViewPropertyBinder.setCoordinatorBehaviorOnView(this, coordinatorBehavior);
    }

    @Override
    public void setDimenHeight(final String dimenHeight) {
        ViewPropertyBinder.setDimenHeightOnView(this, dimenHeight);
    }

    @Override
    public void setDimenPaddingEnd(String dimenPaddingEnd) {
        ViewPropertyBinder.setDimenPaddingEndOnView(this, dimenPaddingEnd);
    }

    @Override
    public void setDimenPaddingStart(String dimenPaddingStart) {
        ViewPropertyBinder.setDimenPaddingStartOnView(this, dimenPaddingStart);
    }

    @Override
    public void setDimenWidth(final String dimenWidth) {
        ViewPropertyBinder.setDimenWidthOnView(this, dimenWidth);
    }

    @Override
    public void setElevation(final String elevation) {
        ViewPropertyBinder.setElevationOnView(this, elevation);
    }

    @Override
    public void setGradientBackground(String s) {
        ViewPropertyBinder.setGradientBackgroundOnView(this, s);
    }

    @Override
    public void setHeight(final String height) {
        ViewPropertyBinder.setHeightOnView(this, height);
    }

    @Override
    public void setMarginBottom(final String marginBottom) {
        ViewPropertyBinder.setMarginBottomOnView(this, marginBottom);
    }

    @Override
    public void setMarginLeft(final String marginLeft) {
        ViewPropertyBinder.setMarginLeftOnView(this, marginLeft);
    }

    @Override
    public void setMarginRight(final String marginRight) {
        ViewPropertyBinder.setMarginRightOnView(this, marginRight);
    }

    @Override
    public void setMarginTop(final String marginTop) {
        ViewPropertyBinder.setMarginTopOnView(this, marginTop);
    }

    /**
     * The int overloads pass a number through; the String overloads pass raw text for the binder
     * to parse.
     */
    @Override
    public void setPadding(int pixels) {
        ViewPropertyBinder.setPaddingAllOnView(this, pixels);
    }

    @Override
    public void setPadding(String paddingAll) {
        ViewPropertyBinder.setPaddingOnView(this, paddingAll);
    }

    @Override
    public void setPaddingBottom(int pixels) {
        ViewPropertyBinder.setPaddingBottomOnView(this, pixels);
    }

    @Override
    public void setPaddingBottom(String paddingBottom) {
        ViewPropertyBinder.setPaddingBottomOnView(this, paddingBottom);
    }

    /**
     * This int overload goes to the binder's start-padding helper, and the String overload below
     * goes to its left-padding helper.
     */
    @Override
    public void setPaddingLeft(int pixels) {
        ViewPropertyBinder.setPaddingStartOnView(this, pixels);
    }

    @Override
    public void setPaddingLeft(String paddingLeft) {
        ViewPropertyBinder.setPaddingLeftOnView(this, paddingLeft);
    }

    /**
     * Likewise, end padding for the int overload and right padding for the String one.
     */
    @Override
    public void setPaddingRight(int pixels) {
        ViewPropertyBinder.setPaddingEndOnView(this, pixels);
    }

    @Override
    public void setPaddingRight(String paddingRight) {
        ViewPropertyBinder.setPaddingRightOnView(this, paddingRight);
    }

    @Override
    public void setPaddingTop(int pixels) {
        ViewPropertyBinder.setPaddingTopOnView(this, pixels);
    }

    @Override
    public void setPaddingTop(String paddingTop) {
        ViewPropertyBinder.setPaddingTopOnView(this, paddingTop);
    }

    @Override
    public void setScrollFlags(String scrollFlags) {
        ViewPropertyBinder.setScrollFlagsOnView(this, scrollFlags);
    }

    /**
     * Overloads TextView's int setWidth; a String argument selects the binder path.
     */
    @Override
    public void setWidth(final String width) {
        ViewPropertyBinder.setWidthOnView(this, width);
    }
}
