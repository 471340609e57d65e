/*
 * Caches, for each template name, the layout resource id and the tags declared by the inflated
 * root view when that root is a DynamicViewContainer. The first getViewInfo call for a name
 * inflates the layout once, without attaching it, and stores the result in a static map. Later
 * calls return the cached entry whatever context or parent they pass.
 */
package com.quaravex.nitro.templates;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quaravex.nitro.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DynamicViewInfo {
    public String templateName;
    public int resourceId;
    /**
     * Stays empty when the layout's root is not a DynamicViewContainer.
     */
    public ArrayList<String> tagInfo = new ArrayList<>();

    /**
     * Static and shared by all callers; entries are only ever added, keyed by template name.
     */
    private static HashMap<String, DynamicViewInfo> mLookup = new HashMap<>();

    private DynamicViewInfo(Context context, String templateName, ViewGroup parent) {
        this.templateName = templateName;
        this.resourceId = Utils.getLayoutIdByName(this.templateName);
        // The parent only supplies layout params, since attachToRoot is false; the root must be a
        // ViewGroup for the cast.
        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(this.resourceId, parent, false);
        if (v instanceof DynamicViewContainer) {
            DynamicViewContainer dynamicViewContainer = (DynamicViewContainer) v;
            tagInfo = dynamicViewContainer.getTags();
        }
    }

    public static DynamicViewInfo getViewInfo(Context context, String templateName, ViewGroup parent) {
        DynamicViewInfo entry = mLookup.get(templateName);
        if (entry != null) return entry;

        DynamicViewInfo dynamicViewInfo = new DynamicViewInfo(context, templateName, parent);
        mLookup.put(templateName, dynamicViewInfo);
        return dynamicViewInfo;
    }

    public static DynamicViewInfo getViewInfo(Context context, DynamicViewContainer dynamicViewContainer, ViewGroup parent) {
        return DynamicViewInfo.getViewInfo(context, dynamicViewContainer.getTemplateName(), parent);
    }

    private DynamicViewInfo(Context context, DynamicViewContainer dynamicViewContainer) {
        this.templateName = dynamicViewContainer.getTemplateName();
        this.resourceId = Utils.getLayoutIdByName(this.templateName);
        // Inflating with no parent means the root's layout params from the XML are not resolved;
        // results built here are not put in the cache.
        ViewGroup v = (ViewGroup) LayoutInflater.from(context).inflate(this.resourceId, null);
        if (v instanceof DynamicViewContainer) {
            DynamicViewContainer temp = (DynamicViewContainer) v;
            tagInfo = temp.getTags();
        }
    }
}
