/*
 * Turns a content map into a set of radio buttons. It reads the current choice from a settings
 * property, or from a default option, and creates one button per option entry. The buttons go
 * either directly into this group or into nested RadioGroups of a fixed size. Nested groups are
 * kept mutually exclusive by notifyGroupChecked, which clears the others whenever one gets a
 * check. Each check change is forwarded to an OnGroupCheckedChangeListener together with the
 * update-immediately flag and the settings property, and getSelectedKey reads back the checked
 * option's key. Colors, typeface and font size must be set before setContent, because they are
 * applied only as buttons are created.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.R;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DynamicRadioGroup
        extends RadioGroup
        implements DynamicView, OnGroupCheckedChangeListener {
    public static final String SETTING_KEY = "settingKey";
    public static final String UPDATE_IMMEDIATELY = "updateImmediately";
    public static final String OPTIONS = "options";
    public static final String ORIENTATION = "orientation";
    public static final String OPTIONS_PER_COLUMN = "optionsPerColumn";
    public static final String VERTICAL = "VERTICAL";
    public static final String HORIZONTAL = "HORIZONTAL";
    public static final String DEFAULT_OPTION = "defaultOption";
    public static final String SELECTED_ITEM = "selectedItem";
    public static final String SELECTED_OPTION = "selectedOption";
    /**
     * Default number of buttons per line or column when the content has no optionsPerColumn entry.
     */
    public static final int MAX_OPTIONS_PER_LINE = 3;

    /**
     * Flag and settings property from the last setContent; they are passed unchanged to the
     * listener on every check change and are not read here otherwise.
     */
    private boolean mUpdateImmediately;
    private Property<String> mUpdateProperty;
    private OnGroupCheckedChangeListener mOnGroupCheckedChangeListener;

    /**
     * Color resource ids set by setButtonColors; while either is null, buttons keep the tint and
     * text color of their inflated layout.
     */
    private Integer selectedColor;
    private Integer unChecked;

    /**
     * Buttons of the current binding in creation order. radioGroups and listenerList are parallel
     * lists: index i of listenerList is the listener attached to the group at index i.
     */
    private List<RadioButton> radioButtons = new ArrayList<>();
    private List<RadioGroup> radioGroups = new ArrayList<>();
    private List<RadioGroup.OnCheckedChangeListener> listenerList = new ArrayList<>();

    private Integer fontResource;
    private Integer fontSize;

    public DynamicRadioGroup(Context context) {
        super(context);
    }

    public DynamicRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The option key becomes the tag that getSelectedKey returns, and the option value is the name
     * of the localized label. A freshly generated id lets RadioGroup track the checked button, and
     * the button whose key equals selectedId starts checked.
     */
    private RadioButton createRadioButton(String selectedId, Map.Entry<String, String> option) {
        final String key = option.getKey();
        String val = option.getValue();
        AppCompatRadioButton radioButton = (AppCompatRadioButton) LayoutInflater.from(getContext()).
                inflate(R.layout.dynamic_radio_button, null);
        String text = NitroApplication.getInstance().getLocalizationManager().getTranslatedStringByName(val);
        radioButton.setText(text);
        radioButton.setId(View.generateViewId());
        radioButton.setTag(key);

        setButtonColor(radioButton);
        setButtonTextStyle(radioButton);

        if (key.equals(selectedId)) {
            radioButton.setChecked(true);
        }
        return radioButton;
    }

    /**
     * Splits radioButtons into consecutive chunks of at most maxNumberPerLine, each in its own
     * nested RadioGroup; for example, 7 buttons with a limit of 3 give groups of 3, 3 and 1. With
     * horizontal true, this group lays the chunks side by side as vertical columns; with false,
     * the chunks are stacked rows.
     */
    private void createRadioGroupMultipleLines(HashMap<String, HashMap<String, String>> options, int maxNumberPerLine, boolean horizontal) {
        setOrientation(!horizontal ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // c counts the buttons already placed; each pass fills one line with up to maxNumberPerLine buttons
        for (int c = 0; c < radioButtons.size(); ) {
            RadioGroup grp = new RadioGroup(getContext());
            grp.setOrientation(!horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            radioGroups.add(grp);
            // The same listener instance is stored so notifyGroupChecked can reattach exactly it
            // after detaching it.
            RadioGroup.OnCheckedChangeListener listener = this::notifyGroupChecked;
            grp.setOnCheckedChangeListener(listener);
            listenerList.add(listener);
            int count2 = 0;
            for (int r = c; r < radioButtons.size(); r++) {
                // r only bounds the loop; c is the index actually used and advances in step with
                // r.
                grp.addView(radioButtons.get(c));
                ++c;
                ++count2;
                if (count2 == maxNumberPerLine) {
                    break;
                }
            }
            addView(grp);
        }
    }

    private HashMap getOptions(Object object) {
        if (object instanceof String) {
            return Utils.toMap(String.valueOf(object));
        } else {
            return (HashMap) object;
        }
    }

    /**
     * Separate RadioGroups do not exclude each other, so a real check (checkedId not -1) in one
     * group clears every other group. The listener is detached around clearCheck because clearing
     * fires the callback with -1, which would otherwise forward an extra change for each cleared
     * group.
     */
    private void notifyGroupChecked(RadioGroup group, int checkedId) {
        if (mOnGroupCheckedChangeListener != null) {
            mOnGroupCheckedChangeListener.onCheckedChanged(group, checkedId, mUpdateImmediately, mUpdateProperty);
        }
        if (checkedId != -1) {
            for (int i = 0; i < radioGroups.size(); i++) {
                if (radioGroups.get(i) != group) {
                    radioGroups.get(i).setOnCheckedChangeListener(null);
                    radioGroups.get(i).clearCheck();
                    radioGroups.get(i).setOnCheckedChangeListener(listenerList.get(i));
                }
            }
        }
    }

    /**
     * Used when buttons are direct children of this group. By the time a user check arrives,
     * setContent has ensured a listener is set, so there is no null check.
     */
    private void notifyContentChecked(RadioGroup group, int checkedId) {
        mOnGroupCheckedChangeListener.onCheckedChanged(group, checkedId, mUpdateImmediately, mUpdateProperty);
    }

    private void notifyContentCheckedSecond(RadioGroup group, int checkedId) {
        mOnGroupCheckedChangeListener.onCheckedChanged(group, checkedId, mUpdateImmediately, mUpdateProperty);
    }

    /**
     * return the key of the selected option
     */
    public String getSelectedKey() {
        // Direct children are looked at first (vertical and single-row layouts); otherwise the
        // first nested group with a check supplies the key. Returns null when nothing is checked.
        if (getCheckedRadioButtonId() != -1)
            return (String) findViewById(getCheckedRadioButtonId()).getTag();
        else if (radioGroups != null) {
            for (RadioGroup rg : radioGroups) {
                if (rg.getCheckedRadioButtonId() != -1) {
                    return (String) rg.findViewById(rg.getCheckedRadioButtonId()).getTag();
                }
            }
        }
        return null;
    }

    private void setButtonColor(AppCompatRadioButton radioButton) {
        // Both the tint and the text follow the checked state: the selected color when checked,
        // the other color otherwise.
        if (selectedColor != null && unChecked != null) {
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_checked},
                            new int[]{-android.R.attr.state_checked},
                    },
                    new int[]{
                            ContextCompat.getColor(getContext(), selectedColor),
                            ContextCompat.getColor(getContext(), unChecked),
                    }
            );
            radioButton.setButtonTintList(colorStateList);
            radioButton.setTextColor(colorStateList);

        }
        radioButton.invalidate();
    }

    private void setButtonTextStyle(AppCompatRadioButton radioButton) {
        if (fontResource != null) {
            radioButton.setTypeface(ResourcesCompat.getFont(getContext(), fontResource));
        }

        if (fontSize != null) {
            // fontSize is a dimension resource id; its resolved pixel value is applied with
            // COMPLEX_UNIT_PX so it is not scaled a second time.
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(fontSize));
        }
    }

    /**
     * The first argument is the unchecked color and the second the checked one. Like the typeface
     * and font size setters, this affects only buttons created by a later setContent.
     */
    public void setButtonColors(int color, int selectedColor) {
        this.unChecked = color;
        this.selectedColor = selectedColor;
    }

    public void setButtonTypeface(int fontResource) {
        this.fontResource = fontResource;
    }

    @Override
    public void setContent(Object content) {
        // Anything other than a HashMap is ignored, and the current buttons stay in place.
        if (!(content instanceof HashMap)) {
            return;
        }
        HashMap contentHash = (HashMap) content;
        // a list cell is bound anew when it scrolls back: the buttons of its last binding go first
        setOnCheckedChangeListener(null);
        removeAllViews();
        radioButtons.clear();
        radioGroups.clear();
        listenerList.clear();
        mUpdateImmediately = false;
        if (contentHash.containsKey(UPDATE_IMMEDIATELY)) {
            mUpdateImmediately = Utils.getBooleanValue(contentHash.get(UPDATE_IMMEDIATELY), false);
        }
        // A missing settingKey yields the text "null" here. A failing lookup is logged and leaves
        // mUpdateProperty null.
        String property = String.valueOf(contentHash.get(SETTING_KEY));
        String selectedOption = null;
        mUpdateProperty = null;
        try {
            Property<String> prop = Utils.getPropertyFromObject((NitroApplication.getInstance().getSettingsManager()), property.trim());
            mUpdateProperty = prop;
            if (prop != null)
                selectedOption = mUpdateProperty.value();
        } catch (Exception e) {
            LoggerManager.error(e, "cant locate the property with name %s for the check box", property);
        }


        // The default option applies only when the property gave no value or an empty one. The
        // choice is also written back into the caller's map; if it is null, selectedItem becomes
        // the text "null".
        String option = (TextUtils.isEmpty(selectedOption) && contentHash.containsKey(DEFAULT_OPTION)) ? String.valueOf(contentHash.get(DEFAULT_OPTION)) : selectedOption;
        contentHash.put(SELECTED_OPTION, option);
        String selectedItem = String.valueOf(contentHash.get(SELECTED_OPTION));

        // Options are a map of maps, either given directly or parsed from a string by Utils.toMap.
        HashMap<String, HashMap<String, String>> mapSub = getOptions(contentHash.get(OPTIONS));

        // Outer entries are visited in key order through the TreeMap. Entries inside each inner
        // map follow HashMap iteration order, so their relative order is not fixed.
        for (HashMap<String, String> o : new TreeMap<>(mapSub).values()) {
            for (Map.Entry<String, String> option1 : o.entrySet()) {
                radioButtons.add(createRadioButton(selectedItem, option1));
            }
        }

        int maxNumberPerLine = MAX_OPTIONS_PER_LINE;
        if (contentHash.containsKey(OPTIONS_PER_COLUMN)) {
            // A non-numeric value throws NumberFormatException here.
            maxNumberPerLine = Integer.valueOf(String.valueOf(contentHash.get(OPTIONS_PER_COLUMN)));
        }
        if (VERTICAL.equals(contentHash.get(ORIENTATION))) {
            setOrientation(LinearLayout.VERTICAL);
            for (RadioButton r : radioButtons) {
                addView(r);
            }
            setOnCheckedChangeListener(this::notifyContentChecked);
            setOnGroupCheckChangeListener();
        }
        else if (HORIZONTAL.equals(contentHash.get(ORIENTATION))) {
            createRadioGroupMultipleLines(mapSub, maxNumberPerLine, true);
            setOnGroupCheckChangeListener();
        }
        else if (getResources().getConfiguration().screenWidthDp < 700 && mapSub.size() > maxNumberPerLine) {
            createRadioGroupMultipleLines(mapSub, maxNumberPerLine, false);
            setOnGroupCheckChangeListener();
        }
        else {
            setOrientation(LinearLayout.HORIZONTAL);
            for (RadioButton r : radioButtons) {
                addView(r);
            }
            setOnCheckedChangeListener(this::notifyContentCheckedSecond);
            setOnGroupCheckChangeListener();
        }


    }

    /**
     * Falls back to this view only when no external listener was set. The notify methods then
     * never see null, and a listener set earlier is kept.
     */
    private void setOnGroupCheckChangeListener() {
        if (mOnGroupCheckedChangeListener == null) {
            mOnGroupCheckedChangeListener = this;
        }
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setOnGroupCheckedChangeListener(OnGroupCheckedChangeListener onRadioCheckedChangeListener) {
        this.mOnGroupCheckedChangeListener = onRadioCheckedChangeListener;
    }


}
