package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.Child;
import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.Parent;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A document or element. Children are kept as the very objects appended.
 */
abstract class MemoryParent extends MemoryItem implements Parent {

    Infoset infoset;
    List children = new ArrayList();

    MemoryParent(int type, Infoset infoset) {
	super(type);
	this.infoset = infoset;
    }

    public Iterator getChildren() {
	return children.iterator();
    }

    public boolean hasChildren() {
	return !children.isEmpty();
    }

    public void appendChild(Child child) {
	((MemoryItem) child).origin = this;
	children.add(child);
    }

    public Infoset getInfoset() {
	return infoset;
    }

    /**
     * The base URI of the document, or of the source for a parent outside a document.
     */
    public URI getBaseURI() {
	return (getDocument() == null) ? source : getDocument().getBaseURI();
    }
}
