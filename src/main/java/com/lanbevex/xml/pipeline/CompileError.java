package com.lanbevex.xml.pipeline;

/**
 * A specification that does not compile. The cause, when there is one, is the error met while
 * creating a step.
 */
public class CompileError extends Exception {

    public CompileError(String message) {
	super(message);
    }

    public CompileError(String message, Throwable cause) {
	super(message, cause);
    }
}
