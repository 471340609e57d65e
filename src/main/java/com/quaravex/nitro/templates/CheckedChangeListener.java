/*
 * Adapts a RadioGroup checked-change callback to one of three static relay methods on
 * DynamicRadioGroup, chosen by the mode fixed at construction. The owning group, the RadioGroup
 * that fired and the checked id are passed through unchanged.
 */
package com.quaravex.nitro.templates;

import android.widget.RadioGroup;

public final class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
    // Selects which handler onCheckedChanged forwards to
    public final int mode;
    public final DynamicRadioGroup owner;

    public CheckedChangeListener(DynamicRadioGroup radioGroup, int i) {
        this.mode = i;
        this.owner = radioGroup;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        switch (this.mode) {
            case 0:
                DynamicRadioGroup.relayGroupChecked(this.owner, radioGroup, i);
                return;
            case 1:
                DynamicRadioGroup.relayContentChecked(this.owner, radioGroup, i);
                return;
            // Every mode other than 0 or 1, including negative values, ends up here.
            default:
                DynamicRadioGroup.relayContentCheckedSecond(this.owner, radioGroup, i);
                return;
        }
    }
}
