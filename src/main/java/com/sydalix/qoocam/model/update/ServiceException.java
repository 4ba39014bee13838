/*
 * A checked exception that carries only a message, so callers must catch it or declare it.
 */
package com.sydalix.qoocam.model.update;

/**
 * A reply of the vendor server whose code is not 200; the message is the server's own text.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }
}
