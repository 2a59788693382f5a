/*
 * Builds an XPath-style path string for an item by recursing through getOrigin() up to the
 * document and adding one step per level; toXPath(Item, boolean) can prefix a document() call
 * holding the document's base URI.
 */
package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Parent;

import java.util.Iterator;

public class XPath {
    private XPath() {}

    public static String toXPath(Item context, boolean includeBase) {
	if (includeBase) {
	    return "document('" + context.getDocument().getBaseURI() + "')" + toXPath(context);
	} else {
	    return toXPath(context);
	}
    }

    public static String toXPath(Item context) {
	switch (context.getType()) {
	    case 0:
		return "/";

	    case 5:
		// Items whose origin has type 0 start from "" rather than "/", so a top-level comment
		// yields "/comment()" and not "//comment()".
		return (context.getOrigin().getType() == 0 ? "" : toXPath(context.getOrigin()))
			+ "/processing-instruction()";

	    case 4:
		return (context.getOrigin().getType() == 0 ? "" : toXPath(context.getOrigin())) + "/comment()";

	    case 3:
		return toXPath(context.getOrigin()) + "/text()";

	    case 1: {
		Parent parent = context.getOrigin();
		Element element = (Element)context;

		// Determine position of context item among all like-named sibling element
		Iterator children = parent.getChildren();
		// Counts earlier siblings with the same element name, then adds one, giving a 1-based
		// position; the third such sibling yields [3].
		int count = 0;
		while (children.hasNext()) {
		    Item child = (Item)children.next();
		    if (child == context) {
			break;
		    } else if (child.getType() == 1
			    && ((Element)child).getName().equals(element.getName())) {
			    ++count;
		    }
		}
		++count;

		String qname = element.getNamespaceScope().toQName(element.getName(), true);
		// Falls back to the Name's string form when the scope yields no qualified name.
		if (qname == null) {
		    qname = element.getName().toString();
		}

		return (parent.getType() == 0 ? "" : toXPath(parent))
			+ '/' + qname + '[' + String.valueOf(count) + ']';
	    }

	    case 2: {
		Attribute att = (Attribute)context;
		// An attribute could actually be in a namespace, or it could be non-namespace.
		return toXPath(context.getOrigin()) + "/@"
			+ att.getElement().getNamespaceScope().toQName(att.getName(), false);
	    }

	    default:
		// No corresponding XPath node.
		return null;
	}
    }
}
