/*
 * Static helpers for DynamicViewContainer that gather the String tags of DynamicView children,
 * find DynamicViews by tag, and push a data map into those views. The collectors recurse through
 * container.getTags(ViewGroup) and getViewsByTag, so nested plain ViewGroups are searched while
 * DynamicViews end the descent. applySections uses them: it lists the container's tags, gives each
 * matching view its slice of data and, in single-view mode, shows or hides it by the sections
 * list.
 */
package com.quaravex.nitro.templates;

import android.view.View;
import android.view.ViewGroup;

import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class ViewTagHelper {
    public static ArrayList<String> getTags(DynamicViewContainer container) {
        // Starts the walk at the container itself, which must also be a ViewGroup or the cast
        // throws.
        return container.getTags((ViewGroup) container);
    }

    public static ArrayList<String> collectTags(DynamicViewContainer container, ViewGroup group) {
        ArrayList<String> list = new ArrayList<>();

        for (int position = 0, count = group.getChildCount(); position < count; position++) {
            View child = group.getChildAt(position);
            // Results from nested plain groups are appended in child order; non-dynamic leaf views
            // add nothing.
            if (child instanceof ViewGroup && !(child instanceof DynamicView)) {
                list.addAll(container.getTags((ViewGroup) child));
            } else if (child instanceof DynamicView) {
                Object tag = child.getTag();
                if (tag != null) {
                    // Tags are cast to String, so a DynamicView with a non-String tag throws
                    // ClassCastException; null tags are skipped.
                    list.add((String) tag);
                }
            }
        }
        return list;
    }

    public static String getContainerSnakeName(DynamicViewContainer container) {
        return Utils.camelCaseToSnakeCase(container.getClass().getSimpleName());
    }

    /**
     * Like collectTags, a DynamicView that is also a ViewGroup is matched itself rather than
     * descended into.
     */
    public static ArrayList<DynamicView> collectViewsByTag(DynamicViewContainer container, ViewGroup group, String tag) {
        ArrayList<DynamicView> list = new ArrayList<>();

        for (int index = 0, count = group.getChildCount(); index < count; index++) {
            View child = group.getChildAt(index);
            if (child instanceof ViewGroup && !(child instanceof DynamicView)) {
                list.addAll(container.getViewsByTag((ViewGroup) child, tag));
            } else if (child instanceof DynamicView) {
                Object childTag = child.getTag();
                // The child's own tag calls equals, so a null search tag matches nothing.
                if (childTag != null && childTag.equals(tag)) {
                    list.add((DynamicView) child);
                }
            }
        }
        return list;
    }

    public static void applySections(DynamicViewContainer container, HashMap data) {
        ArrayList<String> tags = container.getTags();
        String sections = Utils.getValueByKey(data, "sections", ArrayList.class);

        if (sections == null)
            sections = "";
        // Spaces are stripped before splitting, so "header, footer" yields the order [header,
        // footer].
        ArrayList<String> order = new ArrayList<>(Arrays.asList(sections.replace(" ", "").split(",")));

        for (String tag : tags) {
            Object content = Utils.getValueByKey(data, tag, HashMap.class);
            int position = order.indexOf(tag);
            // A tag is applied when data holds a value under it or sections lists it. Its place in
            // that list sets visibility only in the single-view branch.
            if (content != null || position != -1) {
                // In multi-view mode every view with the tag receives content, even null, and
                // visibility is left as it was.
                if (Utils.isTrue(data.get("multipleViewsPerTag"))) {
                    for (Object view : container.getViewsByTag((ViewGroup) container, tag)) {
                        ((DynamicView) view).setContent(content);
                    }
                } else {
                    DynamicView view = (DynamicView) ((ViewGroup) container).findViewWithTag(tag);
                    ((View) view).setVisibility(Utils.getVisibilityValue(position >= 0));
                    view.setContent(content);
                }
            }
        }
    }
}
