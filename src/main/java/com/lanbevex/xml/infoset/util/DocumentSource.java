/*
 * Replays an existing tree, a document or any other parent, as a stream of items, one per receive
 * call, walking the tree depth first without recursion. The first call returns the top item,
 * preceded by a new document start when makeDocument is requested for a top that is not a
 * document. Entering an element child pushes the current parent and its child iterator onto the
 * context stack. When an element's children run out, an element end is returned and the stack is
 * popped. After the top is finished, a document end is returned if makeDocument holds, and every
 * later call returns null.
 */
package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Child;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.XMLException;

import java.util.Iterator;
import java.util.Stack;

public class DocumentSource extends EmptySource {

    Stack context = new Stack();
    boolean started = false;
    boolean documentSent = false;
    boolean makeDocument;
    Parent currentParent;
    Iterator currentChildren;
    ItemConstructor constructor;

    public DocumentSource(Parent top, boolean makeDocument) {
	currentParent = top;
	currentChildren = top.getChildren();
	constructor = top.getInfoset().createItemConstructor();
	// A type 0 top always closes with a document end, whatever the flag says.
	this.makeDocument = makeDocument || (top.getType() == 0);
    }

    public Item receive() throws XMLException {
	if (started) {
	    if (currentParent == null) {
		return null;
	    } else if (currentChildren == null) {
		// Reached after the top element has ended: null currentParent afterwards makes every
		// further call return null.
		if (makeDocument) {
		    Item toReturn = constructor.createDocumentEnd();
		    currentParent = null;
		    return toReturn;
		} else {
		    currentParent = null;
		    return null;
		}
	    } else if (currentChildren.hasNext()) {
		Child c = (Child) currentChildren.next();
		// Only type 1 children are descended into; their iterator replaces the current one until
		// their children run out.
		if (c.getType() == 1) {
		    context.push(currentParent);
		    context.push(currentChildren);
		    currentParent = (Parent) c;
		    currentChildren = currentParent.getChildren();
		}
		// Each returned item comes from ItemProperties.copyOf with this source's own constructor.
		return ItemProperties.copyOf(constructor, c);
	    } else {
		if (currentParent.getType() == 1) {
		    Element e = (Element) currentParent;
		    // An empty stack means the top element itself has ended, and null children mark that
		    // only the closing document end, or null, remains.
		    if (context.empty()) {
			currentChildren = null;
		    } else {
			currentChildren = (Iterator) context.pop();
			currentParent = (Parent) context.pop();
		    }
		    return constructor.createElementEnd(e);
		} else {
		    currentChildren = null;
		    currentParent = null;
		    return constructor.createDocumentEnd();
		}
	    }
	} else {
	    // First call: a wrapping document start with the top's base URI, then the top item itself.
	    if (makeDocument && currentParent.getType() != 0 && !documentSent) {
		documentSent = true;
		return constructor.createDocument(currentParent.getBaseURI());
	    } else {
		started = true;
		return ItemProperties.copyOf(constructor, currentParent);
	    }
	}
    }

    /**
     * Sends every item of the tree to dest, in order, until receive returns null.
     */
    public static void generate(Parent item, boolean makeDocument, ItemDestination dest) throws XMLException {
	DocumentSource source = new DocumentSource(item, makeDocument);
	Item i;
	while ((i = source.receive()) != null) {
	    dest.send(i);
	}
    }
}
