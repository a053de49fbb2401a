// Stand-in for the player SDK: marks the processEvent of a listener that does the default handling of
// an event. Such listeners run after the others and are skipped once Event.preventDefault() was called.
package com.brightcove.player.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Default {
}
