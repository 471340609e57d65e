/*
 * Check box whose label, visibility and view properties are set from data through the DynamicView
 * interface. setContent hides the box only for an empty string and sets the label only from a
 * String, localized through Utils.getLocalizedString. All remaining setters forward this view and
 * the raw value to a matching ViewPropertyBinder helper, which holds the parsing and applying
 * logic.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.quaravex.nitro.interfaces.ViewPropertyBinder;
import com.quaravex.nitro.tools.Utils;

/**
 * Implementation of all methods used to bind values to the DynamicCheckBox.
 */

public class DynamicCheckBox extends AppCompatCheckBox implements DynamicView {

    public DynamicCheckBox(Context context) {
        super(context);
    }

    public DynamicCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setContent(final Object content) {
        // Null and non-String values do not equal "", so they leave the box visible; no null guard
        // is needed because equals is called on the literal.
        setVisibility("".equals(content) ? GONE : VISIBLE);
        // Only a String updates the label; an Integer or other object changes visibility but keeps
        // the current text, unlike DynamicButton, which resolves Integers as resource ids.
        if (content instanceof String) {
            setText(Utils.getLocalizedString((String) content));
        }
    }

    @Override
    public String getTranslatedStringById(int id) {
        // Resolves the id through LocalizationHelper with this view as the target.
        return LocalizationHelper.getLocalizedString(this, id);
    }

    @Override
    public void setAnimateLayoutChanges(String animateLayoutChanges) {
        // Each setter below only forwards to ViewPropertyBinder, so the meaning of its String
        // value is defined there.
        ViewPropertyBinder.setLayoutTransitionEnabled(this, animateLayoutChanges);
    }

    @Override
    public void setBackgroundColor(final String color) {
        // Sits beside View's int setBackgroundColor; the String form is handed to the binder for
        // parsing.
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

    /**
     * Overloads TextView's int setHeight, so passing a String selects the binder path.
     */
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
    public void setMarginTop(final String marginRight) {
        ViewPropertyBinder.setMarginTopOnView(this, marginRight);
    }

    /**
     * The int overloads pass a number straight to the binder; the String overloads pass raw text
     * for it to parse.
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
     * This int overload maps to the binder's start-padding helper, while the String overload below
     * maps to its left-padding helper.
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
     * The int overload maps to end padding, and the String overload below maps to right padding.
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
     * Overloads TextView's int setWidth; only a String argument reaches the binder.
     */
    @Override
    public void setWidth(final String width) {
        ViewPropertyBinder.setWidthOnView(this, width);
    }
}
