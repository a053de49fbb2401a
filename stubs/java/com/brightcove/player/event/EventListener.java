// Stand-in for the player SDK (event package): the callback every event listener implements.
package com.brightcove.player.event;

public interface EventListener {
    void processEvent(Event event);
}
