// Stand-in for the player SDK: one emission of an event. Every listener of that emission gets this
// object and its one mutable properties map.
package com.brightcove.player.event;

import java.util.Map;

public class Event {
    public Map<String, Object> properties;
    private final String type;
    boolean stopped;
    boolean prevented;

    Event(String type, Map<String, Object> properties) {
        this.type = type;
        this.properties = properties;
    }

    public String getType() {
        return type;
    }

    /** The property as an int (0 when absent). */
    public int getIntegerProperty(String key) {
        Object value = properties.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** The property when it is of the given type, else null. */
    public <T> T getProperty(String key, Class<T> type) {
        Object value = properties.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /** The listeners after the current one (other than default ones) are skipped. */
    public void stopPropagation() {
        stopped = true;
    }

    /** The default (@Default) listeners are skipped. */
    public void preventDefault() {
        prevented = true;
    }

    @Override
    public String toString() {
        return "Event{type=" + type + ", properties=" + properties + "}";
    }
}
