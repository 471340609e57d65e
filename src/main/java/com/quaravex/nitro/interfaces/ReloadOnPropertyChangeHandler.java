/*
 * Lets a renderable reload when watched properties change. An implementer stores a map from each
 * Property to a phase value plus an always-reload flag. The default methods pass the implementer
 * itself to ReloadPropertyHelper, which parses the reload-on-change string, applies a property
 * change, checks whether a reload is needed and posts the reload event.
 */
package com.quaravex.nitro.interfaces;

import com.quaravex.nitro.rendering.DynamicRenderer;
import com.quaravex.nitro.tools.Property;

import java.util.HashMap;
import java.util.Map;

/** Interface that a Renderable can implement to reload content on a property change. */
public interface ReloadOnPropertyChangeHandler {

  /** The and condition. */
  public static final int RELOAD_AND_CONDITION_PHASE = 1;

  /** The or condition. */
  public static final int RELOAD_OR_CONDITION_PHASE = 2;

  /** The initial property registration phase. */
  public static final int RELOAD_INITIAL_PHASE = 0;

  public static final String RELOAD_REFRESH_PROPERTIES_KEY = "refresh";

  Map<Property, Integer> getReloadChangeProperties();

  DynamicRenderer getRenderDelegate();

  default void handleReloadWithAndCondition(Property property) {
    ReloadPropertyHelper.applyPropertyChange(this, property);
  }

  boolean isAlwaysReload();

  default void sendReloadEvent() {
    ReloadPropertyHelper.postReloadFragmentEvent(this);
  }

  void setAlwaysReload(String alwaysReload);

  void setReloadChangeProperties(HashMap<Property, Integer> reloadChangeProperties);

  default void setReloadOnChange(String reloadOnChange) {
    ReloadPropertyHelper.loadReloadProperties(this, reloadOnChange);
  }

  default boolean shouldReload() {
    // Decides only from the registered reload properties; isAlwaysReload is not consulted by this
    // default.
    return ReloadPropertyHelper.hasReloadProperties(this);
  }
}
