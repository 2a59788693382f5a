/*
 * Builds an in-memory Document from a stream of items by tracking the parent that is currently
 * being filled. A type 0 item starts a new result, a type 1 item is appended to the current parent
 * and becomes the current parent, and a type 6 item moves back to the current parent's origin.
 * Types 3, 4 and 5 are appended to the current parent, and other types are ignored. getDocument
 * returns the last document started, or null if none arrived.
 */
package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Child;
import com.lanbevex.xml.infoset.DestinationSource;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.InfosetFactory;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.ItemSource;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.XMLException;

public class DocumentDestination implements DestinationSource {

    Document result = null;
    Parent current = null;

    public DocumentDestination() {
    }

    public void send(Item item) throws XMLException {
	switch (item.getType()) {
	case 0:
	    result = (Document) item;
	    current = (Parent) item;
	    break;
	case 1:
	    if (current == null) {
		throw new XMLException("Start element event without parent received.");
	    }
	    current.appendChild((Child) item);
	    current = (Parent) item;
	    break;
	case 6:
	    current = current.getOrigin();
	    if (current == null) {
		throw new XMLException("Internal error: origin is null.");
	    }
	    break;
	case 3:
	case 4:
	case 5:
	    // Children that arrive before any document start are dropped without an error.
	    if (current != null) {
		current.appendChild((Child) item);
	    }
	}
    }

    public Document getDocument() {
	return result;
    }

    public void setOutputType(Name name) throws XMLException {
	// Only the no-namespace name "text" is refused, and the namespace check uses reference
	// equality with Name.NO_NAMESPACE.
	if (name.getNamespaceName() == Name.NO_NAMESPACE && name.getLocalName().equals("text")) {
	    throw new XMLException("The 'text' output method is not supported by this destination.");
	}
    }

    public ItemConstructor createItemConstructor() {
	return InfosetFactory.getDefaultInfoset().createItemConstructor();
    }

    /**
     * Drains the whole source into a new destination and returns the Document that was built.
     */
    public static Document toDocument(ItemSource source) throws XMLException {
	DocumentDestination dest = new DocumentDestination();
	source.copyTo(dest);
	return dest.getDocument();
    }
}
