package com.brightcove.ssai.exception;

import com.brightcove.player.controller.NoSourceFoundException;

/**
 * The selected source of a video has no "vmap" property.
 */
public class NoVMAPSourceFoundException extends NoSourceFoundException {

    private final String mMessage;

    public NoVMAPSourceFoundException(String message) {
        mMessage = message;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }
}
