/*
 * Reacts to an observed value in one of two ways: it refreshes marketing badges on the games
 * details activity, or it decides how a property change triggers a reload. The two constructors
 * fill the same three fields with different types, and onUpdate casts them back according to kind.
 */
package com.quaravex.gamesshop.activities;

import com.google.gson.JsonObject;
import com.quaravex.nitro.interfaces.Observing;
import com.quaravex.nitro.interfaces.ReloadOnPropertyChangeHandler;
import com.quaravex.nitro.tools.Property;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class PropertyObserver implements Observing {

    public final int kind;
    public final Object handler;
    /**
     * Holds the badge JsonObject for kind 0, or the map from each Property to its reload mode for
     * kind 1.
     */
    public final Object values;
    public final Object property;

    public PropertyObserver(RenderableGamesDetailsActivity activity, JsonObject badges, HashMap map) {
        kind = 0;
        handler = activity;
        this.values = badges;
        property = map;
    }

    public PropertyObserver(ReloadOnPropertyChangeHandler h, Map<Property, Integer> values, Property property) {
        kind = 1;
        this.handler = h;
        this.values = values;
        this.property = property;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onUpdate(Object value) {
        switch (kind) {
            case 0: ((RenderableGamesDetailsActivity) handler).onMarketingBadgesChanged((JsonObject) values, (HashMap) property, (Boolean) value); break;
            default: {
                ReloadOnPropertyChangeHandler reloadHandler = (ReloadOnPropertyChangeHandler) handler;
                Map<Property, Integer> map = (Map<Property, Integer>) values;
                Property changed = (Property) property;
                // Throws NullPointerException at once if no handler was given, before any map
                // lookup.
                Objects.requireNonNull(reloadHandler);
                // value 2 reloads at once, any other value goes through the AND condition
                if (map.get(changed).intValue() == 2) {
                    reloadHandler.sendReloadEvent();
                } else {
                    reloadHandler.handleReloadWithAndCondition(changed);
                }
                break;
            }
        }
    }
}
