// Stand-in for the player SDK: a synchronous event emitter. An emission runs its listeners at once, in
// registration order, then the @Default ones; listeners may emit, add and remove listeners meanwhile.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventEmitterImpl implements EventEmitter {

    private static final class Registration {
        final int token;
        final EventListener listener;
        final boolean once;
        final boolean isDefault;

        Registration(int token, EventListener listener, boolean once) {
            this.token = token;
            this.listener = listener;
            this.once = once;
            boolean annotated;
            try {
                annotated = listener.getClass().getMethod("processEvent", Event.class).isAnnotationPresent(Default.class);
            } catch (NoSuchMethodException e) {
                annotated = false;
            }
            isDefault = annotated;
        }
    }

    private final Map<String, List<Registration>> listeners = new HashMap<>();
    private int nextToken = 1;

    public EventEmitterImpl() {
    }

    @Override
    public int on(String type, EventListener listener) {
        return add(type, listener, false);
    }

    @Override
    public int once(String type, EventListener listener) {
        return add(type, listener, true);
    }

    private int add(String type, EventListener listener, boolean once) {
        Registration registration = new Registration(nextToken++, listener, once);
        List<Registration> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(registration);
        return registration.token;
    }

    @Override
    public void off(String type, int token) {
        List<Registration> list = listeners.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).token == token) {
                    list.remove(i);
                    return;
                }
            }
        }
    }

    @Override
    public void emit(String type) {
        emit(type, null);
    }

    @Override
    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type, properties == null ? new HashMap<String, Object>() : new HashMap<>(properties));
        List<Registration> list = listeners.get(type);
        if (list == null) {
            return;
        }
        // A snapshot, so listeners added during this emission wait for the next one.
        List<Registration> snapshot = new ArrayList<>(list);
        for (int pass = 0; pass < 2; pass++) {
            boolean defaults = pass == 1;
            for (Registration registration : snapshot) {
                if (defaults ? event.prevented : event.stopped) {
                    break;
                }
                // Skips listeners removed by an earlier listener of this emission.
                if (registration.isDefault != defaults || !list.contains(registration)) {
                    continue;
                }
                if (registration.once) {
                    list.remove(registration);
                }
                registration.listener.processEvent(event);
            }
        }
    }
}
