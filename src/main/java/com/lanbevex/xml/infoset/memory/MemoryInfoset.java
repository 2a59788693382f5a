/*
 * A stateless infoset whose items are the memory classes. The one shared instance is the default
 * infoset, and each createItemConstructor call returns a new constructor with its own source URI.
 */
package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Name;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * The infoset whose items are plain objects held in memory.
 */
public class MemoryInfoset implements Infoset {

    static final MemoryInfoset defaultInfoset = new MemoryInfoset();

    public static Infoset getDefaultInfoset() {
	return defaultInfoset;
    }

    public ItemConstructor createItemConstructor() {
	return new MemoryItemConstructor(this);
    }

    /**
     * An empty string gives Name.NO_NAMESPACE.
     */
    public URI createNamespace(String namespace) throws URISyntaxException {
	// Any other string must parse as a URI, or URISyntaxException is thrown.
	return (namespace.length() == 0) ? Name.NO_NAMESPACE : new URI(namespace);
    }

    public Name createName(URI namespace, String localName) {
	return new Name(namespace, localName);
    }

    public Name createName(String localName) {
	return new Name(Name.NO_NAMESPACE, localName);
    }
}
