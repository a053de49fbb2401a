// Stand-in for the player SDK: registers listeners by event type and emits events to them.
package com.brightcove.player.event;

import java.util.Map;

public interface EventEmitter {
    /** Adds a listener; the returned token removes it with off. */
    int on(String type, EventListener listener);

    /** Adds a listener that is removed before its first call. */
    int once(String type, EventListener listener);

    void off(String type, int token);

    void emit(String type);

    void emit(String type, Map<String, Object> properties);
}
