/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package com.sydalix.apollo.sdk.exception;

public class InvalidArgumentException extends RuntimeException {
	public InvalidArgumentException(String message) {
		super(message);
	}
}
