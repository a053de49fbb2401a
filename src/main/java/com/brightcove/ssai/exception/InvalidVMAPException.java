package com.brightcove.ssai.exception;

/**
 * The VMAP lacks something the plugin needs, such as the content URI or an inline ad.
 */
public class InvalidVMAPException extends Exception {

    public InvalidVMAPException(String message) {
        super(message);
    }
}
