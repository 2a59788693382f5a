/*
 * Copies infoset items through an ItemConstructor, so each copy belongs to whatever infoset that
 * constructor builds. A switch on the item's type code picks the constructor call. Every copy then
 * takes the source's line and column. A deep copy recurses into the children of documents and
 * elements, appending each child copy to its new parent.
 */
package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Child;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.ElementEnd;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.NamespaceDataProxy;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.ProcessingInstruction;
import com.lanbevex.xml.infoset.Text;
import com.lanbevex.xml.infoset.XMLException;

import java.net.URI;
import java.util.Iterator;

public class ItemProperties {
    private ItemProperties() {}

    /**
     * A single copy without children: an element keeps its name, prefix, attributes and own
     * namespace bindings.
     */
    public static Item copyOf(ItemConstructor constructor, Item item) throws XMLException {
	return copyOf(constructor, item, false);
    }

    /**
     * With deep, a document or element copy gets copies of all its children.
     */
    public static Item copyOf(ItemConstructor constructor, Item item, boolean deep) throws XMLException {
	Item copy;
	// Type codes: 0 document, 1 element, 3 characters, 4 comment, 5 processing instruction, 6
	// element end, 7 document end.
	switch (item.getType()) {
	case 0:
	    copy = constructor.createDocument(((Parent) item).getBaseURI());
	    break;
	case 1:
	    Element e = (Element) item;
	    Element ecopy = constructor.createElement(e.getName());
	    ecopy.setPrefix(e.getPrefix());
	    for (Iterator atts = e.getAttributes(); atts.hasNext(); ) {
		Attribute att = (Attribute) atts.next();
		ecopy.setAttribute(att.getName(), att.getText());
		// The attribute must be set before its prefix, because the prefix is set on the attribute
		// object fetched back from the copy by name.
		ecopy.getAttribute(att.getName()).setPrefix(att.getPrefix());
	    }
	    NamespaceDataProxy bindings = e.getNamespaceScope().getDataProxy();
	    for (Iterator prefixes = bindings.getPrefixes(); prefixes.hasNext(); ) {
		String prefix = (String) prefixes.next();
		ecopy.addNamespaceBinding(prefix, bindings.getNamespace(prefix));
	    }
	    copy = ecopy;
	    break;
	case 3:
	    copy = constructor.createCharacters(((Text) item).getText());
	    break;
	case 4:
	    copy = constructor.createComment(((Text) item).getText());
	    break;
	case 5:
	    copy = constructor.createProcessingInstruction(((ProcessingInstruction) item).getName(), ((Text) item).getText());
	    break;
	case 6:
	    copy = constructor.createElementEnd(((ElementEnd) item).getName());
	    break;
	case 7:
	    copy = constructor.createDocumentEnd();
	    break;
	default:
	    // Attributes (type 2) and any unlisted type end up here, so an attribute cannot be copied
	    // on its own, only along with its element.
	    throw new XMLException("Items of type " + item.getType() + " cannot be copied.");
	}
	copy.setLine(item.getLine());
	copy.setColumn(item.getColumn());
	// Only a document or element copy is a Parent, so only those two item types reach the item's
	// children here.
	if (deep && (copy instanceof Parent)) {
	    for (Iterator children = ((Parent) item).getChildren(); children.hasNext(); ) {
		((Parent) copy).appendChild((Child) copyOf(constructor, (Item) children.next(), true));
	    }
	}
	return copy;
    }

    /**
     * The base URI of the item's document, or its source URI when it is in none.
     */
    public static URI findBaseURI(Item item) {
	Document doc = item.getDocument();
	return (doc == null) ? item.getSourceURI() : doc.getBaseURI();
    }
}
