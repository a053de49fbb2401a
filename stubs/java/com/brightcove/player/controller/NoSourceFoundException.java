// Stand-in for the player SDK: no source of a video can be played.
package com.brightcove.player.controller;

public class NoSourceFoundException extends Exception {
    public NoSourceFoundException() {
        super("No playable source found");
    }
}
