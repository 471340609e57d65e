/*
 * A cell holding a DynamicButton whose click runs a click action through Library, or, when
 * blocked, posts a could_not_execute_action NitroEvent. The canExecuteAction flag starts true. It
 * is updated by setData and by can_execute_action events received while the cell is attached to a
 * window. setData must follow inflation, because it sets the click listener on the button found in
 * onFinishInflate.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.quaravex.nitro.Library;
import com.quaravex.nitro.R;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RenderableCellActionButtonRight extends RenderableConstraintLayout {

    /**
     * Key set to true in the article's articleData map before a click that has no buttonClickUrl
     * is handled.
     */
    public static final String CHECK_FOOTERS = "checkFooters";
    private DynamicButton mDynamicButton;
    /**
     * A later setData without the canExecuteAction key keeps the current value instead of
     * resetting it to true.
     */
    private boolean canExecuteAction = true;

    public RenderableCellActionButtonRight(Context context) {
        super(context);
        _init();
    }

    public RenderableCellActionButtonRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    public RenderableCellActionButtonRight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    private void _init() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration while attached lets onCanExecuteEvent receive NitroEvents posted to the
        // default EventBus.
        Utils.registerForEventBus(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Utils.unRegisterForEventBus(this);
        super.onDetachedFromWindow();
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mDynamicButton = findViewById(R.id.button_action);
    }

    /*
     | Button click handler: fires the click action when allowed,
     | otherwise posts a "could not execute" event
     */
    private void onButtonClick(HashMap article, View v) {
        // If the article has no articleData entry, dataMap is null and the put in the else branch
        // throws a NullPointerException.
        HashMap dataMap = (HashMap)article.get("articleData");

        if (this.canExecuteAction) {
            if (article.containsKey("buttonClickUrl")) Library.handleClick(getContext(), this, "buttonClickUrl", article);
            else {
                dataMap.put(CHECK_FOOTERS, true);
                Library.handleClick(getContext(), "renderableCellActionButtonRight", this, article);
            }
        } else {
            EventBus.getDefault().post(new NitroEvent("could_not_execute_action"));
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setData(HashMap<String, Object> data) {
        // Null data returns early, leaving the previous click listener and flag in place.
        if (data == null) return;

        ViewTagHelper.applySections(this, data);

        if (data.containsKey("canExecuteAction")) this.canExecuteAction = Utils.isTrue(data.get("canExecuteAction"));
        // The listener captures this data map, so each setData call replaces the article the
        // button acts on.
        mDynamicButton.setOnClickListener(v -> onButtonClick(data, v));
    }

    /**
     * @param event updates whether the button action may be executed
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCanExecuteEvent(NitroEvent event) {
        // Runs on the main thread. The cast unboxes the extra data, so a null extra throws a
        // NullPointerException.
        if ("can_execute_action".equals(event.getEventType()))  this.canExecuteAction = (Boolean)event.getExtraData();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mDynamicButton.setEnabled(enabled);
    }
}
