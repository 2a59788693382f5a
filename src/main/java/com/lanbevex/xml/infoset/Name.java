package com.lanbevex.xml.infoset;

import java.net.URI;

/**
 * A namespace name and a local name. Every name without a namespace holds the one NO_NAMESPACE
 * object, so it can be compared with ==.
 */
public class Name {
    public static final URI NO_NAMESPACE = URI.create("");

    URI namespaceName;
    String localName;

    /**
     * A null or empty namespace gives NO_NAMESPACE.
     */
    public Name(URI namespaceName, String localName) {
	this.namespaceName = (namespaceName == null || namespaceName.toString().length() == 0) ? NO_NAMESPACE : namespaceName;
	this.localName = localName;
    }

    public URI getNamespaceName() {
	return namespaceName;
    }

    public String getLocalName() {
	return localName;
    }

    public boolean equals(Object other) {
	if (!(other instanceof Name)) {
	    return false;
	}
	Name name = (Name) other;
	return localName.equals(name.localName) && namespaceName.equals(name.namespaceName);
    }

    public int hashCode() {
	return localName.hashCode() ^ namespaceName.hashCode();
    }

    /**
     * For example "{urn:example}a", or "a" without a namespace.
     */
    public String toString() {
	return (namespaceName == NO_NAMESPACE) ? localName : "{" + namespaceName + "}" + localName;
    }
}
