/*
 * Converts SAX content and lexical events into infoset items and sends each one to an
 * ItemDestination as soon as it is complete. Character data is collected in a growable buffer and
 * is only emitted as one Characters item when an element start or end, a comment or a processing
 * instruction flushes it, so adjacent character chunks become a single item. Namespace
 * declarations reported by startPrefixMapping are held until the next startElement, which attaches
 * them to that element as bindings. setItemConstructor and setItemDestination must both be called
 * before parsing starts, because the handlers use the constructor, infoset and destination without
 * null checks.
 */
package com.lanbevex.xml.infoset.sax;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Characters;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.ElementEnd;
import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

public class SAXEventGenerator extends DefaultHandler2 {

    /**
     * A prefix declaration waiting to be bound on the next element to start.
     */
    static class NSDecl {
	String prefix;
	URI namespace;

	NSDecl(String prefix, URI namespace) {
	    this.prefix = prefix;
	    this.namespace = namespace;
	}
    }

    Infoset infoset = null;
    ItemConstructor constructor = null;
    ItemDestination dest = null;
    Locator locator = null;
    /**
     * NSDecl entries from startPrefixMapping that are not yet attached to an element.
     */
    List prefixes = new ArrayList();
    /**
     * A non-empty default namespace waiting for the next element, or null.
     */
    URI defaultNamespace = null;
    /**
     * When true, the next element gets an explicit binding of the empty prefix to
     * Name.NO_NAMESPACE. startDocument sets it, so the document element carries this binding
     * unless it declares its own default namespace.
     */
    boolean unsetDefaultNamespace;
    /**
     * Text collected since the last flush; only the first dataLength chars are valid.
     */
    char[] dataBuffer = new char[1024];
    int dataLength = 0;
    /**
     * True between startDTD and endDTD, so that comments inside the DTD are dropped.
     */
    boolean inDTD = false;

    public SAXEventGenerator() {
    }

    public void setItemConstructor(ItemConstructor constructor) {
	this.constructor = constructor;
	// The infoset comes from the constructor, so names and namespaces are made by the same infoset
	// as the items.
	this.infoset = constructor.getInfoset();
    }

    public void setItemDestination(ItemDestination dest) {
	this.dest = dest;
    }

    public void setDocumentLocator(Locator locator) {
	this.locator = locator;
    }

    public void startDocument() throws SAXException {
	try {
	    // Without a locator or a system id, the document item is created with a null URI.
	    String sysid = (locator == null) ? null : locator.getSystemId();
	    URI uri = (sysid == null) ? null : new URI(locator.getSystemId());
	    Item document = constructor.createDocument(uri);
	    // Per-document state is reset here so a generator reused for another parse starts clean.
	    defaultNamespace = null;
	    unsetDefaultNamespace = true;
	    prefixes.clear();
	    dataLength = 0;
	    dest.send(document);
	} catch (URISyntaxException ex) {
	    throw new SAXException("Invalid document URI " + ex.getInput(), ex);
	} catch (XMLException ex) {
	    throw new SAXException(ex.getMessage(), ex);
	}
    }

    public void endDocument() throws SAXException {
	try {
	    defaultNamespace = null;
	    prefixes.clear();
	    dest.send(constructor.createDocumentEnd());
	} catch (XMLException ex) {
	    throw new SAXException(ex.getMessage(), ex);
	}
    }

    /**
     * An empty prefix means the default namespace. An empty URI (xmlns="") asks for an explicit
     * no-namespace binding, and any other URI is stored to bind on the next element. Named
     * prefixes queue up, so several mappings for one element all reach it, and a URI the infoset
     * rejects becomes a SAXException.
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
	try {
	    if (prefix == null || prefix.length() == 0) {
		if (uri == null || uri.length() == 0) {
		    unsetDefaultNamespace = true;
		    defaultNamespace = null;
		} else {
		    unsetDefaultNamespace = false;
		    defaultNamespace = infoset.createNamespace(uri);
		}
	    } else {
		prefixes.add(new NSDecl(prefix, infoset.createNamespace(uri)));
	    }
	} catch (URISyntaxException ex) {
	    throw new SAXException("Invalid namespace URI " + ex.getInput(), ex);
	}
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
	flushData();
	String prefix = "";
	// Without a local name the full qName is used and no prefix is split off. Otherwise the prefix
	// is the text before the first colon: qName "x:item" gives prefix "x", while a colon at index
	// 0 gives no prefix.
	if (localName == null || localName.length() == 0) {
	    localName = qName;
	} else {
	    int colon = qName.indexOf(':');
	    if (colon > 0) prefix = qName.substring(0, colon);
	}
	try {
	    // An empty namespace URI gives a name with no namespace.
	    Name name = (namespaceURI == null || namespaceURI.length() == 0) ? infoset.createName(localName) : infoset.createName(infoset.createNamespace(namespaceURI), localName);
	    Element current = constructor.createElement(name);
	    if (locator != null) {
		current.setLine(locator.getLineNumber());
		current.setColumn(locator.getColumnNumber());
	    }
	    current.setPrefix(prefix);
	    int len = atts.getLength();
	    for (int i = 0 ; i < len ; i++) {
		String alocalName = atts.getLocalName(i);
		String aqname = atts.getQName(i);
		String aNamespaceName = atts.getURI(i);
		// Attributes whose local name is empty are skipped instead of being given an empty name.
		if (alocalName.length() == 0) continue;
		name = (aNamespaceName == null || aNamespaceName.length() == 0) ? infoset.createName(alocalName) : infoset.createName(infoset.createNamespace(aNamespaceName), alocalName);
		String value = atts.getValue(i);
		current.setAttribute(name, value);
		// The prefix is set after setAttribute, on the attribute object the element now holds,
		// which is looked up by the same name.
		int colon = aqname.indexOf(':');
		if (colon > 0) {
		    Attribute a = current.getAttribute(name);
		    a.setPrefix(aqname.substring(0, colon));
		}
	    }
	    // Pending declarations are bound on this element and then cleared, so they never carry
	    // over to siblings or children.
	    if (prefixes.size() != 0 || defaultNamespace != null) {
		Iterator toDeclare = prefixes.iterator();
		while (toDeclare.hasNext()) {
		    NSDecl nd = (NSDecl) toDeclare.next();
		    current.addNamespaceBinding(nd.prefix, nd.namespace);
		}
		prefixes.clear();
		if (defaultNamespace != null) {
		    current.addNamespaceBinding("", defaultNamespace);
		    defaultNamespace = null;
		}
	    }
	    // Explicit binding of the empty prefix to no namespace, requested by startDocument or by
	    // an xmlns="" mapping.
	    if (unsetDefaultNamespace) {
		current.addNamespaceBinding("", Name.NO_NAMESPACE);
		unsetDefaultNamespace = false;
	    }
	    dest.send(current);
	} catch (URISyntaxException ex) {
	    throw new SAXException("Invalid namespace URI " + ex.getInput(), ex);
	} catch (XMLException ex) {
	    throw new SAXException(ex.getMessage(), ex);
	}
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
	// Pending text is flushed first so it ends up inside the element; the end item takes the
	// locator's position at the end tag.
	flushData();
	try {
	    Name name = (namespaceURI == null || namespaceURI.length() == 0) ? infoset.createName(localName) : infoset.createName(infoset.createNamespace(namespaceURI), localName);
	    ElementEnd end = constructor.createElementEnd(name);
	    if (locator != null) {
		end.setLine(locator.getLineNumber());
		end.setColumn(locator.getColumnNumber());
	    }
	    dest.send(end);
	} catch (URISyntaxException ex) {
	    throw new SAXException("Invalid namespace URI " + ex.getInput(), ex);
	} catch (XMLException ex) {
	    throw new SAXException(ex.getMessage(), ex);
	}
    }

    /**
     * Text is appended to the buffer instead of being emitted, because SAX may split one text run
     * over several calls. With a 1024-char buffer holding 1000 chars, a 100-char chunk grows the
     * buffer to 2048, while a 3000-char chunk grows it to 1024+3000+1024 = 5048. The new length
     * always exceeds dataLength+length.
     */
    public void characters(char[] ch, int start, int length) {
	if (dataLength + length > dataBuffer.length) {
	    char[] newDataBuffer = new char[dataBuffer.length + ((length > 1024) ? length + 1024 : 1024)];
	    System.arraycopy(dataBuffer, 0, newDataBuffer, 0, dataLength);
	    dataBuffer = newDataBuffer;
	}
	System.arraycopy(ch, start, dataBuffer, dataLength, length);
	dataLength += length;
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
	// Ignorable whitespace is kept as ordinary text.
	characters(ch, start, length);
    }

    public void startDTD(String name, String publicId, String systemId) {
	inDTD = true;
    }

    public void endDTD() {
	inDTD = false;
    }

    public void comment(char[] ch, int start, int length) throws SAXException {
	// Comments inside the DTD are dropped; other comments flush pending text first so document
	// order is kept.
	if (inDTD) return;
	flushData();
	try {
	    sendLocated(constructor.createComment(new String(ch, start, length)));
	} catch (XMLException ex) {
	    throw new SAXException(ex.getMessage(), ex);
	}
    }

    public void processingInstruction(String target, String data) throws SAXException {
	flushData();
	try {
	    // The target becomes a name with no namespace.
	    sendLocated(constructor.createProcessingInstruction(infoset.createName(target), data));
	} catch (XMLException ex) {
	    throw new SAXException(ex.getMessage(), ex);
	}
    }

    /**
     * Stamps the item with the locator's current line and column, when a locator exists, before
     * sending it.
     */
    void sendLocated(Item item) throws XMLException {
	if (locator != null) {
	    item.setLine(locator.getLineNumber());
	    item.setColumn(locator.getColumnNumber());
	}
	dest.send(item);
    }

    /**
     * Emits the buffered text as one Characters item and empties the buffer, and does nothing when
     * no text is buffered. The position recorded is the locator's position at the flushing event,
     * not where the text began.
     */
    void flushData() throws SAXException {
	try {
	    if (dataLength != 0) {
		Characters c = constructor.createCharacters(new String(dataBuffer, 0, dataLength));
		if (locator != null) {
		    c.setLine(locator.getLineNumber());
		    c.setColumn(locator.getColumnNumber());
		}
		dest.send(c);
	    }
	    // If send throws an XMLException, this reset is not reached and the text stays buffered.
	    dataLength = 0;
	} catch (XMLException ex) {
	    throw new SAXException(ex.getMessage(), ex);
	}
    }
}
