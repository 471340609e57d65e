package com.quaravex.nitro.templates;

import android.view.View;
import android.widget.RadioGroup;

import com.quaravex.nitro.tools.Property;

public final class CheckedTagUpdater {
    public static void applyCheckedTag(OnGroupCheckedChangeListener self, RadioGroup group, int checkedId, boolean checkSubGroups, Property result) {
        // -1 is the RadioGroup id for no checked button, and nothing is updated then.
        if (checkedId == -1) {
            return;
        } else {
            View selected = group.findViewById(checkedId);
            // result is written only for a String tag with checkSubGroups set. The group's tag is
            // set whenever the view is found.
            if (selected != null && selected.getTag() instanceof String && checkSubGroups) {
                if (result != null) {
                    result.setValue(selected.getTag());
                }
            }
            if (selected != null) {
                group.setTag(selected.getTag());
            }
        }
    }
}
