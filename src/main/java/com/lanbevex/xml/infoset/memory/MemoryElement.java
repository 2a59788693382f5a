/*
 * An in-memory element item of type 1. Attributes are kept in a list in the order they were first
 * set, and their index there feeds document order. Namespace bindings declared on the element sit
 * in its own proxy, and getNamespaceScope rebuilds the chain through the ancestors on each call.
 */
package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Child;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.NamespaceDataProxy;
import com.lanbevex.xml.infoset.NamespaceScope;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.util.SimpleNamespaceDataProxy;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class MemoryElement extends MemoryParent implements Element {

    Name name;
    String prefix = "";
    List attributes = new ArrayList();
    SimpleNamespaceDataProxy bindings = new SimpleNamespaceDataProxy();

    MemoryElement(Infoset infoset, Name name) {
	super(1, infoset);
	this.name = name;
    }

    public Name getName() {
	return name;
    }

    public void setPrefix(String prefix) {
	this.prefix = prefix;
    }

    public String getPrefix() {
	return prefix;
    }

    /**
     * Replaces the value of an attribute of the same name.
     */
    public void setAttribute(Name name, String value) {
	// A linear search by name, so a repeated name keeps its original position and only its text
	// changes.
	MemoryAttribute att = (MemoryAttribute) getAttribute(name);
	if (att == null) {
	    att = new MemoryAttribute(name);
	    att.origin = this;
	    // A new attribute takes the element's source URI, so it reports the same document.
	    att.source = source;
	    attributes.add(att);
	}
	att.text = value;
    }

    public Attribute getAttribute(Name name) {
	for (Iterator i = attributes.iterator(); i.hasNext(); ) {
	    Attribute att = (Attribute) i.next();
	    if (att.getName().equals(name)) {
		return att;
	    }
	}
	return null;
    }

    public Iterator getAttributes() {
	return attributes.iterator();
    }

    public boolean hasAttributes() {
	return !attributes.isEmpty();
    }

    public void addNamespaceBinding(String prefix, URI namespace) {
	bindings.addNamespaceBinding(prefix, namespace);
    }

    /**
     * This element's bindings, chained to the scope of its parent element, or to the default-only
     * scope at the top.
     */
    public NamespaceScope getNamespaceScope() {
	// Under a document or with no parent, the parent scope holds only the default bindings. Each
	// call builds new scope objects, walking every ancestor element.
	NamespaceScope parent = (origin instanceof Element) ? ((Element) origin).getNamespaceScope() : new NamespaceScope(null, NamespaceDataProxy.DEFAULT_PROXY);
	return new NamespaceScope(parent, bindings);
    }

    public Child getChildAt(int index) {
	// Index 0 is the first child; an index at or beyond the child count gives null.
	return (index < children.size()) ? (Child) children.get(index) : null;
    }

    public Parent getParent() {
	return origin;
    }
}
