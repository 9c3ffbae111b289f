package com.brivedex.nimbus;

/**
 * Stand-in for the Nimbus SDK class NimException, which no registry serves: a checked exception.
 * The code is accepted as the callers give it and not kept.
 */
public class NimException extends Exception {

	public NimException(int code, String message) {
		super(message);
	}

	public NimException(int code, String message, Throwable cause) {
		super(message, cause);
	}
}
