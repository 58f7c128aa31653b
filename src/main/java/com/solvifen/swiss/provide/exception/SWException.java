package com.solvifen.swiss.provide.exception;

/**
 * Unchecked SDK error; the message carries the code.
 */
public class SWException extends RuntimeException {

    public SWException(int code, String message) {
        super(message);
    }
}
