package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.NamespaceDataProxy;
import com.lanbevex.xml.infoset.NamespaceScope;

public class Namespaces {
    private Namespaces() {}

    /**
     * The scope of the item if it is an element, else of its origin element, else the
     * default-only scope.
     */
    public static NamespaceScope getNearestScope(Item item) {
	if (item instanceof Element) {
	    return ((Element) item).getNamespaceScope();
	}
	if (item.getOrigin() instanceof Element) {
	    return ((Element) item.getOrigin()).getNamespaceScope();
	}
	return new NamespaceScope(null, NamespaceDataProxy.DEFAULT_PROXY);
    }
}
