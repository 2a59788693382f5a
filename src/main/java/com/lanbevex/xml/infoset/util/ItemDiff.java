/*
 * Compares an incoming stream of items with a reference Document and prints each mismatch to a
 * PrintWriter, marking reference-side findings with '<' and stream-side findings with '>'. It
 * walks the reference tree in step with the stream. current is the reference element whose
 * children are being matched, currentChild is the next reference child to match, and
 * childrenContext saves each parent's resume point while a matched child element is entered. An
 * incoming element with no match switches to flush mode, where flushLevel counts nesting up to
 * that element's end and everything inside is only logged. isDifferent reports whether any
 * mismatch was seen.
 */
package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Child;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.ProcessingInstruction;
import com.lanbevex.xml.infoset.Text;
import com.lanbevex.xml.infoset.XMLException;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemDiff implements ItemDestination {

    PrintWriter out;
    Document doc;
    Element current;
    Child currentChild;
    List childrenContext;
    /**
     * Above zero while an unmatched incoming subtree is being skipped; it counts the type 1 items
     * still open inside that subtree.
     */
    int flushLevel;
    boolean difference;

    public ItemDiff(Document d, PrintWriter out) {
	this.doc = d;
	this.current = null;
	this.currentChild = null;
	this.out = out;
	this.childrenContext = new ArrayList();
	this.flushLevel = 0;
	this.difference = false;
    }

    public boolean isDifferent() {
	return difference;
    }

    public void send(Item item) throws XMLException {
	// In flush mode, type 1 raises the level and type 6 lowers it. The type 6 item that brings the
	// level to zero is also consumed here, so the skipped subtree leaves the reference position
	// unchanged.
	if (flushLevel > 0) {
	    switch (item.getType()) {
	    case 1: flushLevel++; break;
	    case 6: flushLevel--; break;
	    }
	    if (item instanceof Child) {
		logChild(false, (Child) item);
	    }
	    return;
	}
	switch (item.getType()) {
	case 1:
	    Element e = (Element) item;
	    // With no current element, this is the document element. It is compared with the
	    // reference's document element by name and by attributes, and compareElements runs even
	    // when the names differ.
	    if (current == null) {
		// prepare to receive the document element
		current = doc.getDocumentElement();
		if (! current.getName().equals(e.getName())) {
		    logMessage(false, e, "Document element " + e.getName() + " does not match.");
		    difference = true;
		}
		compareElements(current, e);
		currentChild = current.getChildAt(0);
	    } else if (currentChild == null) {
		difference = true;
		logChild(false, e);
		// no children left in this element, flush till the next element end
		flushLevel = 1;
	    } else {
		// skip text/comment/processing instruction nodes
		while (currentChild != null && currentChild.getType() != 1) {
		    difference = true;
		    logChild(true, currentChild);
		    currentChild = currentChild.getFollowingSibling();
		}
		if (currentChild == null) {
		    difference = true;
		    logChild(false, e);
		    // no element left to match, flush till the next element end
		    flushLevel = 1;
		} else {
		    Element leftElement = (Element) currentChild;
		    if (leftElement.getName().equals(e.getName())) {
			// compare left element and right element, their attributes, etc.
			compareElements(leftElement, e);
			// save the current child of parent, push down
			currentChild = currentChild.getFollowingSibling();
			current = leftElement;
			// The sibling after the matched element is saved as the parent's resume point and is
			// restored by the type 6 branch.
			childrenContext.add(currentChild);
			currentChild = current.getChildAt(0);
		    } else {
			difference = true;
			// an extra element, flush till the next element end
			logChild(false, e);
			flushLevel = 1;
		    }
		}
	    }
	    break;
	case 6:
	    // Reference children still unmatched when the stream closes the element are all reported.
	    if (currentChild != null) {
		logSiblings(true, currentChild);
	    }
	    // Climbs back to the parent. At the document element the walk returns to its initial
	    // state; otherwise the saved resume point is restored.
	    Parent p = current.getParent();
	    if (p instanceof Document) {
		current = null;
		currentChild = null;
	    } else {
		current = (Element) p;
		currentChild = (Child) childrenContext.remove(childrenContext.size() - 1);
	    }
	    break;
	case 3:
	case 4:
	case 5:
	    // Items outside the document element are not compared.
	    if (current == null) {
		break;
	    }
	    // Reference children of a different type are reported and skipped until one of the same
	    // type appears. For example, a stream comment facing reference text followed by a comment
	    // logs the text and is compared with the comment.
	    while (currentChild != null && currentChild.getType() != item.getType()) {
		logChild(true, currentChild);
		difference = true;
		currentChild = currentChild.getFollowingSibling();
	    }
	    if (currentChild == null) {
		difference = true;
		logChild(false, (Child) item);
	    } else {
		// Types 3, 4 and 5 are all compared as Text by normalized text, and processing
		// instructions are also compared by target name.
		Text currText = (Text) currentChild;
		if (! currText.getNormalizedText().equals(((Text) item).getNormalizedText())) {
		    difference = true;
		    logMessage(false, item, "Text value does not match.");
		}
		if (item.getType() == 5) {
		    ProcessingInstruction currPI = (ProcessingInstruction) currentChild;
		    ProcessingInstruction otherPI = (ProcessingInstruction) item;
		    if (! currPI.getName().equals(otherPI.getName())) {
			difference = true;
			logMessage(false, item, "PI target " + otherPI.getName() + " does not match.");
		    }
		}
		currentChild = currentChild.getFollowingSibling();
	    }
	    break;
	case 0:
	    // A type 0 item resets the walk, so the next element is matched against the document
	    // element.
	    current = null;
	    break;
	}
    }

    public void setOutputType(Name name) throws XMLException {
    }

    /**
     * Prints the side marker, the location given by Source.formatLocation, and the message.
     */
    void logMessage(boolean left, Item location, String msg) {
	out.print((left) ? '<' : '>');
	out.print(Source.formatLocation(location));
	out.println(msg);
    }

    /**
     * Logs child and every sibling that follows it; child must not be null.
     */
    void logSiblings(boolean left, Child child) {
	do {
	    logChild(left, child);
	    child = child.getFollowingSibling();
	} while (child != null);
    }

    void logChild(boolean left, Child child) {
	out.print((left) ? '<' : '>');
	out.print(Source.formatLocation(child));
	switch (child.getType()) {
	case 1:
	    out.println(" Element " + ((Element) child).getName() + " not found.");
	    break;
	case 3:
	    out.println(" Extra characters.");
	    break;
	case 4:
	    out.println(" Extra comment.");
	    break;
	case 5:
	    out.println(" Extra processing instruction.");
	    break;
	}
    }

    /**
     * Attributes are matched by name in both directions. The first pass finds attributes present
     * only on the left and differing values, and the second pass finds attributes present only on
     * the right. A value difference is reported once, because the second pass checks presence
     * only.
     */
    void compareElements(Element left, Element right) {
	Iterator leftAtts = left.getAttributes();
	while (leftAtts.hasNext()) {
	    Attribute leftAtt = (Attribute) leftAtts.next();
	    Attribute rightAtt = right.getAttribute(leftAtt.getName());
	    if (rightAtt == null) {
		logMessage(true, left, "Attribute " + leftAtt.getName() + " only here.");
		difference = true;
	    } else if (! leftAtt.getNormalizedText().equals(rightAtt.getNormalizedText())) {
		logMessage(false, right, "Attribute " + rightAtt.getName() + " has a different value.");
		difference = true;
	    }
	}
	Iterator rightAtts = right.getAttributes();
	while (rightAtts.hasNext()) {
	    Attribute rightAtt = (Attribute) rightAtts.next();
	    Attribute leftAtt = left.getAttribute(rightAtt.getName());
	    if (leftAtt == null) {
		logMessage(false, right, "Extra attribute " + rightAtt.getName());
		difference = true;
	    }
	}
    }

}
