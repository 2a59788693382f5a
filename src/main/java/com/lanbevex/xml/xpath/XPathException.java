/*
 * An XMLException thrown by XPath compilation and selection, with an optional cause.
 */
package com.lanbevex.xml.xpath;

import com.lanbevex.xml.infoset.XMLException;

public class XPathException extends XMLException {

    public XPathException(String message) {
	super(message);
    }

    public XPathException(String message, Throwable cause) {
	super(message, cause);
    }
}
