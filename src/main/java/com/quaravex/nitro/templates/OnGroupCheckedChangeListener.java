package com.quaravex.nitro.templates;

import android.widget.RadioGroup;

import com.quaravex.nitro.tools.Property;

/**
 * Checked change in one of the radio groups of a DynamicRadioGroup. By default the checked
 * button's tag becomes the group's tag and, with checkSubGroups, the value of result.
 */
public interface OnGroupCheckedChangeListener {

    default void onCheckedChanged(RadioGroup group, int checkedId, boolean checkSubGroups, Property<String> result) {
        CheckedTagUpdater.applyCheckedTag(this, group, checkedId, checkSubGroups, result);
    }
}
