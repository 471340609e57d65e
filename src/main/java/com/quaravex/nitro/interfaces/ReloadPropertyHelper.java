/*
 * Tracks settings properties whose changes should reload a renderable, using a Property-to-state
 * map that the renderable owns. loadReloadProperties must run first: it reads a comma-separated
 * "refresh" list from JSON, resolves each name by reflection and records state 0 (no value yet) or
 * 1 (has a value). It then registers a PropertyObserver on each property and evaluates the
 * condition once. applyPropertyChange marks a changed property as 1. Once every tracked property
 * is 1, it moves them all to 2 and sends a reload event.
 */
package com.quaravex.nitro.interfaces;

import android.text.TextUtils;

import com.quaravex.gamesshop.activities.PropertyObserver;
import com.quaravex.nitro.NitroApplication;
import com.quaravex.nitro.model.NitroEvent;
import com.quaravex.nitro.tools.LoggerManager;
import com.quaravex.nitro.tools.Property;
import com.quaravex.nitro.tools.Utils;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

public final class ReloadPropertyHelper {

    /**
     * Reloads only when all tracked properties are ready, like an AND. For example, with {A:2,
     * B:1}, a change to A gives {A:1, B:1}, so both become 2 and an event is sent. With {A:0,
     * B:1}, a change to B sends nothing until A arrives. The map is read without a null check, so
     * loadReloadProperties must already have created it.
     */
    public static void applyPropertyChange(ReloadOnPropertyChangeHandler renderable, Property property) {
        Map<Property, Integer> reloadProperties = renderable.getReloadChangeProperties();
        if (property != null) {
            reloadProperties.put(property, 1);
        }
        boolean allReady = true;
        for (int state : reloadProperties.values()) {
            if (state != 1) {
                allReady = false;
                break;
            }
        }

        if (allReady) {
            // Replacing the values of existing keys is not a structural change to a HashMap, so
            // this loop can update the map it iterates.
            for (Property prop : reloadProperties.keySet()) {
                reloadProperties.put(prop, 2);
            }
            // A null property still resets the states to 2 when all are ready, but sends no event.
            if (property != null) {
                renderable.sendReloadEvent();
            }
        }
    }

    public static void postReloadFragmentEvent(ReloadOnPropertyChangeHandler renderable) {
        NitroEvent event = new NitroEvent("reload_fragment");
        // Receivers get the renderable's DynamicRenderer as the extra data of the
        // "reload_fragment" event.
        event.setExtraData(renderable.getRenderDelegate());
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    public static void loadReloadProperties(ReloadOnPropertyChangeHandler renderable, String reloadProperties) {
        if (TextUtils.isEmpty(reloadProperties)) {
            return;
        }
        JsonObject reloadProeprtiesJSON = new Gson().fromJson(reloadProperties, JsonObject.class);
        if (reloadProeprtiesJSON != null && reloadProeprtiesJSON.has("refresh")) {
            final String sRefreshProperties = reloadProeprtiesJSON.get("refresh").getAsString();
            // For example, {"refresh":"a, b"} gives "a" and " b"; each name is trimmed before
            // lookup.
            String[] refreshProperties = sRefreshProperties.split(",");
            if (renderable.getReloadChangeProperties() == null) {
                renderable.setReloadChangeProperties(new HashMap<>());
            }
            Map<Property, Integer> propertyMap = renderable.getReloadChangeProperties();
            for (String refreshProperty : refreshProperties) {
                try {
                    Property currentProperty = Utils.getPropertyFromObject(NitroApplication.getInstance().getSettingsManager(), refreshProperty.trim());
                    // A property that is already tracked keeps its current state, but another
                    // observer is still attached below.
                    if(!propertyMap.containsKey(currentProperty)) {
                        if (currentProperty.value() == null) {
                            propertyMap.put(currentProperty, 0);
                        } else {
                            propertyMap.put(currentProperty, 1);
                        }
                    }
                    currentProperty.onChanged(renderable, new PropertyObserver(renderable, propertyMap, currentProperty));
                } catch (NoSuchFieldException | ClassCastException | IllegalAccessException e) {
                    LoggerManager.warn("Failed to get the reflected fields %s", e.toString());
                }
            }
            // Checks the initial states once, without a triggering property, after all observers
            // are in place.
            renderable.handleReloadWithAndCondition(null);
        }
    }

    public static boolean hasReloadProperties(ReloadOnPropertyChangeHandler renderable) {
        return renderable.getReloadChangeProperties() != null && !renderable.getReloadChangeProperties().isEmpty();
    }


}
