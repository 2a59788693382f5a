package com.lanbevex.xml.infoset;

import java.io.PrintWriter;
import java.util.Iterator;

public class XMLException extends Exception {

    public XMLException(String message) {
	super(message);
    }

    public XMLException(String message, Throwable cause) {
	super(message, cause);
    }

    /**
     * Errors collected besides the cause. None are collected, so this is null.
     */
    public Iterator getErrors() {
	return null;
    }

    /**
     * Prints the message, then each cause in turn.
     */
    public void write(PrintWriter out) {
	out.println(getMessage());
	for (Throwable cause = getCause(); cause != null; cause = cause.getCause()) {
	    out.println("Caused by: " + cause);
	}
    }
}
