// Stand-in for the player SDK: base of components that listen and emit on an emitter. It keeps the
// token of every listener it adds, so removeListeners detaches exactly those.
package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractComponent {
    protected EventEmitter eventEmitter;
    private final List<String> types = new ArrayList<>();
    private final List<Integer> tokens = new ArrayList<>();

    public AbstractComponent(EventEmitter eventEmitter) {
        this.eventEmitter = eventEmitter;
    }

    public AbstractComponent(EventEmitter eventEmitter, Class<?> componentClass) {
        this(eventEmitter);
    }

    public EventEmitter getEventEmitter() {
        return eventEmitter;
    }

    public void addListener(String type, EventListener listener) {
        types.add(type);
        tokens.add(eventEmitter.on(type, listener));
    }

    public void addOnceListener(String type, EventListener listener) {
        types.add(type);
        tokens.add(eventEmitter.once(type, listener));
    }

    public void removeListeners() {
        for (int i = 0; i < tokens.size(); i++) {
            eventEmitter.off(types.get(i), tokens.get(i));
        }
        types.clear();
        tokens.clear();
    }
}
