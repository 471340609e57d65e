/*
 * Every default method here forwards to ViewTagHelper with the container itself as the first
 * argument, so an implementer only has to supply getDynamicViewInfo.
 */
package com.quaravex.nitro.templates;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A template whose tagged DynamicView children are filled from the sections of its data.
 */
public interface DynamicViewContainer {

    DynamicViewInfo getDynamicViewInfo();

    default String getTemplateName() {
        return ViewTagHelper.getContainerSnakeName(this);
    }

    default ArrayList getTags() {
        return ViewTagHelper.getTags(this);
    }

    /**
     * Unlike getTags(), this overload also hands the helper an explicit group.
     */
    default ArrayList getTags(ViewGroup group) {
        return ViewTagHelper.collectTags(this, group);
    }

    default ArrayList getViewsByTag(ViewGroup group, String tag) {
        return ViewTagHelper.collectViewsByTag(this, group, tag);
    }

    default void setData(HashMap<String, Object> data) {
        ViewTagHelper.applySections(this, data);
    }
}
