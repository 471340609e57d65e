package com.quaravex.nitro.model;

/**
 * EventBus event identified by a string type, with an optional untyped payload that receivers
 * cast as the type requires.
 */
public class NitroEvent {

    private final String eventType;
    private Object extraData;

    public NitroEvent(String eventType) {
        this(eventType, null);
    }

    public NitroEvent(String eventType, Object extraData) {
        this.eventType = eventType;
        this.extraData = extraData;
    }

    public String getEventType() {
        return eventType;
    }

    public Object getExtraData() {
        return extraData;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }
}
