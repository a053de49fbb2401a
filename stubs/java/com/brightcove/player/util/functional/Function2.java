// Stand-in for the player SDK: a function of two arguments that may throw.
package com.brightcove.player.util.functional;

public interface Function2<A, B, R> {
    R apply(A a, B b) throws Exception;
}
