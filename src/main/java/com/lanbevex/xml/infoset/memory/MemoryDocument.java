/*
 * An in-memory document item of type 0 that holds its base URI.
 */
package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Infoset;

import java.net.URI;
import java.util.Iterator;

class MemoryDocument extends MemoryParent implements Document {

    URI baseURI;

    MemoryDocument(Infoset infoset, URI baseURI) {
	super(0, infoset);
	this.baseURI = baseURI;
    }

    public URI getBaseURI() {
	return baseURI;
    }

    /**
     * The first element child is the document element; the result is null while the document has
     * no element child, such as during building.
     */
    public Element getDocumentElement() {
	for (Iterator i = children.iterator(); i.hasNext(); ) {
	    MemoryItem child = (MemoryItem) i.next();
	    if (child.type == 1) {
		return (Element) child;
	    }
	}
	return null;
    }
}
