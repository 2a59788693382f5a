/*
 * Copies another proxy's bindings, prefix by prefix, into a new changeable proxy when constructed.
 */
package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.NamespaceDataProxy;
import com.lanbevex.xml.infoset.util.SimpleNamespaceDataProxy;

import java.util.Iterator;

/**
 * A changeable copy of another proxy's bindings.
 */
public class MemoryNamespaceDataProxy extends SimpleNamespaceDataProxy {

    public MemoryNamespaceDataProxy(NamespaceDataProxy proxy) {
	// Each prefix's URI is read from the source proxy as the copy is made.
	for (Iterator prefixes = proxy.getPrefixes(); prefixes.hasNext(); ) {
	    String prefix = (String) prefixes.next();
	    addNamespaceBinding(prefix, proxy.getNamespace(prefix));
	}
    }
}
