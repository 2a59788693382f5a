package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Characters;
import com.lanbevex.xml.infoset.Child;
import com.lanbevex.xml.infoset.Comment;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.ElementEnd;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.NamespaceDataProxy;
import com.lanbevex.xml.infoset.NamespaceScope;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.ProcessingInstruction;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.memory.MemoryNamespaceDataProxy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Serializes infoset items to a Writer. When isEvents is false, a document or element item is
 * written with its whole subtree in one call. When it is true, each call writes one event, and
 * start tags stay open until later content or a matching element-end item closes them.
 */
public class XMLWriter {

    //-----------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------

    static final int ARRAY_INCREMENT = 	20;


    //-----------------------------------------------------------------------
    // Fields
    //-----------------------------------------------------------------------


    Logger log = Logger.getLogger("com.lanbevex.xml.infoset");

    /**
     * When true, an element start leaves its tag unterminated and needs a later type 6 item. When
     * false, the element's children are written recursively and the element is closed in the same
     * call.
     */
    boolean isEvents;

    Writer output;
    String encoding;
    /**
     * Indexed by level, with index 0 for the document. It grows in step with empty, by
     * ARRAY_INCREMENT at a time.
     */
    NamespaceScope [] scopes;
    /**
     * empty[level] true means the start tag at that level has not yet had its '>' written, so it
     * can still be closed as "/>".
     */
    boolean[] 	empty;
    boolean 	closeOnEnd;
    int 	level;
    boolean 	preferDefault;

    /**
     * Prefix maps chained to a parent. Lookups fall back to the parent chain, so the nearest
     * binding wins.
     */
    static class ExtraDecls {

	Map prefixes;    // namespace->prefix
	Map namespaces;  // prefix->namespace
	ExtraDecls parent;

	ExtraDecls(ExtraDecls parent) {
	    this.parent = parent;
	    prefixes = null;
	    namespaces = null;
	}

	String getPrefix(URI namespace) {
	    String prefix = null;
	    if (prefixes != null) {
		prefix = (String)prefixes.get(namespace);
	    }
	    if (prefix == null && parent != null) {
		return parent.getPrefix(namespace);
	    } else {
		return prefix;
	    }
	}

	URI getNamespace(String prefix) {
	    URI ns = null;
	    if (namespaces != null) {
		ns = (URI)namespaces.get(prefix);
	    }
	    if (ns == null && parent != null) {
		return parent.getNamespace(prefix);
	    } else {
		return ns;
	    }
	}

	/**
	 * Both maps are created together, so they are either both null or both present.
	 */
	void bind(String prefix, URI namespace) {
	    if (prefixes == null) {
		prefixes = new HashMap();
		namespaces = new HashMap();
	    }
	    prefixes.put(namespace, prefix);
	    namespaces.put(prefix, namespace);
	}
    }


    /**
     * Creates an XMLWriter around the passed in writer.
     * If a document start event is written, an XML declaration will be
     * written; it names the encoding if the encoding is non-null.
     *
     * @param out a writer to receive the portion
     * of the XML message or document to which this XMLWriter
     * is bound.
     * @param encoding the encoding to specify in the XMLDeclaration
     */
    public XMLWriter(boolean isEvents, Writer out, String encoding) {
	this(isEvents, out, encoding, false);
    }

    /**
     * A constructor:  creates an XMLWriter around the passed in writer.
     * If a document start event is written, an XML declaration will be
     * written; it names the encoding if the encoding is non-null.
     *
     * @param out a writer to receive the portion
     * of the XML message or document to which this XMLWriter
     * is bound.
     * @param encoding the encoding to specify in the XMLDeclaration
     * @param closeOnEnd close the underlying writer when we received
     * a document end message.
     */
    public XMLWriter(boolean isEvents, Writer out, String encoding, boolean closeOnEnd) {
	this.isEvents = isEvents;
	output = out;
	this.encoding = encoding;
	scopes = new NamespaceScope[ARRAY_INCREMENT];
	// Level 1 elements chain their scope to this default-only scope.
	scopes[0] = new NamespaceScope(null, NamespaceDataProxy.DEFAULT_PROXY);
	empty = new boolean[ARRAY_INCREMENT];
	this.closeOnEnd = closeOnEnd;
	preferDefault = false;
    }

    public void setPreferDefault(boolean flag) {
	preferDefault = flag;
    }


    /**
     * Enforces a close of the output writer resource, if the
     * closeOnEnd parameter in the constructor was passed the value true.
     * Otherwise does nothing.
     */
    public void finalize() {
	// The IOException is ignored because no caller could receive it during finalization.
	if (closeOnEnd) {
	    try {
		output.close();
	    } catch (IOException ex) {
		// Ignore.
	    }
	}
    }

    /**
     * Flushes the underlying stream eliciting any strange exceptions
     * at this point instead of waiting for the document end event.
     * @exception IOException any I/O error encountered during flush
     */
    public void flush() throws IOException {
	output.flush();
    }


    /**
     * Binds a prefix for nsName in the current level's scope and returns it. It tries
     * startingPrefix first, then the prefix nearest in originalScope, then "n0". While the
     * candidate already resolves at this level, it moves on to n0, n1 and so on. For example, with
     * "p" and "n0" taken, a start of "p" ends on "n1".
     */
    private String generateDecl(String startingPrefix, URI nsName, NamespaceScope originalScope) {
	boolean finerLog = log.isLoggable(Level.FINER);

	// Start from the given prefix, else the nearest prefix bound in the original scope;
	// if that is taken, the next free generated prefix is used.
	String prefix = startingPrefix;
	int i = -1;
	if (prefix == null) {
	    prefix = originalScope.getNearestPrefix(nsName);
	}
	if (prefix == null) {
	    prefix = "n" + (++i);
	}

	if (level == 1 && prefix == "" && scopes[level].getNamespace(prefix) == Name.NO_NAMESPACE) {
	    if (finerLog) {
		log.finer("Serialization: Generated prefix " + prefix + " -> " + nsName);
	    }
	    ((MemoryNamespaceDataProxy)scopes[level].getDataProxy()).addNamespaceBinding(prefix, nsName);
	} else {
	    boolean prefixFound = false;
	    do {
		if (scopes[level].getNamespace(prefix) != null) {
		    prefix = "n" + (++i);
		} else {
		    if (finerLog) {
		        log.finer("Serialization: Generated prefix " + prefix + " -> " + nsName);
		    }
		    ((MemoryNamespaceDataProxy)scopes[level].getDataProxy()).addNamespaceBinding(prefix, nsName);
		    prefixFound = true;
		    break;
		}
            } while (!prefixFound);
	}
	return prefix;
    }

    public NamespaceDataProxy duplicateProxy(NamespaceDataProxy proxy) {
	return new MemoryNamespaceDataProxy(proxy);
    }

    /**
     * Uses single quotes. For example, "<?xml version='1.0' encoding='UTF-8' ?>" followed by a
     * newline. The encoding part is left out when theEncoding is null.
     */
    public void xmlDeclaration(Writer output, String theVersion, String theEncoding)
    throws IOException, XMLException {
	output.write("<?xml version='");
	output.write(theVersion);
	output.write('\'');
	if (theEncoding != null) {
	    output.write(" encoding='");
	    output.write(theEncoding);
	    output.write('\'');
	}
	output.write(" ?>\n");
    }

    /**
     * Dispatches on the item type code: 0 document start, 1 element start, 3 characters, 4
     * comment, 5 processing instruction, 6 element end, 7 document end. Any other code writes
     * nothing.
     */
    public void write(Item item) throws IOException, XMLException {

	switch (item.getType()) {

	    case 3:
	    {
	        log.finer("Serialization: characters");

		// Let the parent know they are not an empty-tag format element.
		if (empty[level]) {
		    output.write('>');
		}

		// Once cleared, the enclosing element is always closed with an end tag rather than "/>".
		empty[level] = false;

		Characters c = (Characters)item;
		writeSafeString(c.getText(), false);
	    }
	    break;

	    case 0:
	    {
		// Document start resets the depth, so one writer can serialize several documents in
		// sequence.
		level = 0;

	        log.finer("Serialization: document start");
		xmlDeclaration(output, "1.0", encoding);

		if (!isEvents) {
		    Parent doc = (Parent)item;
		    if (doc.hasChildren()) {
			Iterator children = doc.getChildren();
			while (children.hasNext()) {
			    Child c = (Child)children.next();
			    write(c);
			}
		    }
		}

		// The reset happens after the children so the next document starts from a default-only
		// root scope.
		empty[level] = false;
		scopes[level] = new NamespaceScope(
		    null,
		    NamespaceDataProxy.DEFAULT_PROXY
		);
	    }
	    break;

	    case 1:
	    {
		boolean finerLog = log.isLoggable(Level.FINER);
	        if (finerLog) {
		    log.finer("Serialization: element start -> " + ((Element)item).getName());
		}

		// Let the parent know they are not an empty-tag format element.
		if (isEvents && empty[level])
		    output.write('>');
		empty[level] = false;

		// The level is raised before the growth check, so index level is always valid. For
		// example, reaching level 20 with length 20 grows both arrays to 40.
		++level;

		if (level == empty.length) {
		    // Note: it is OK that we increment the array size by the same
		    // constant as declared to start, because by this point we
		    // would have started properly at least at one increment.
		    boolean[] newempty = new  boolean[empty.length + ARRAY_INCREMENT];
		    System.arraycopy(empty, 0, newempty, 0, empty.length);
		    empty = newempty;

		    NamespaceScope [] newscopes = new NamespaceScope[scopes.length + ARRAY_INCREMENT];
		    System.arraycopy(scopes, 0, newscopes, 0, scopes.length);
		    scopes = newscopes;
		}
		empty[level] = true;

		Element e = (Element)item;
		output.write('<');

		String prefix = null;
		Name name = e.getName();
		URI nsName = name.getNamespaceName();

		// The element's declarations go into a new MemoryNamespaceDataProxy, which generateDecl
		// casts to in order to add generated bindings.
		scopes[level] = new NamespaceScope(scopes[level-1], duplicateProxy(e.getNamespaceScope().getDataProxy()));

		try {
		    prefix = scopes[level].getPrefix(name);
		    if (finerLog) {
		        log.finer("Prefix is " + prefix);
		    }
		    // With preferDefault, a name in the default namespace is written unprefixed even if a
		    // prefix is bound to it too. This requires getNamespace("") to return non-null here.
		    if (preferDefault) {
			URI defaultNS = scopes[level].getNamespace("");
			if (defaultNS.equals(nsName)) {
			    prefix = "";
			}
		    }
		} catch (NamespaceScope.NotDeclared ex) {
		    // Namespace wasn't declared.
		    if (finerLog) {
			log.finer("Namespace for " + name + " is not declared.  Adding to extras.");
		    }

		    if (prefix == null) {
			// A name without a namespace under a non-empty default gets xmlns='' on this element
			// and is written unprefixed.
			if (nsName == Name.NO_NAMESPACE) {
			    // We don't have any prefix for this namespace nor a name.
			    // If there is a default namespace defined, and we are serializing
			    // a node with no namespace, then we must undo the default declaration.
			    if (scopes[level].getNearestPrefix(Name.NO_NAMESPACE) != null) {
				if (finerLog) {
				    log.finer("No need for prefix when there is no default and no prefix.");
				}
				prefix = null;
			    }
			    if (!scopes[level].getNamespace("").equals(Name.NO_NAMESPACE)) {
				if (finerLog) {
				    log.finer("But the lastScope isn't this scope's parent, so we need to default the namespace.");
				}
				((MemoryNamespaceDataProxy)scopes[level].getDataProxy()).addNamespaceBinding("", Name.NO_NAMESPACE);
				prefix = "";
			    }
			} else {
			    // Generation starts from the element's own prefix, so the output keeps it when it
			    // is free.
			    prefix = generateDecl(e.getPrefix(), nsName, e.getNamespaceScope());
			}
		    } else {
			if (finerLog) {
			    log.finer("Re-using parent's prefix: " + prefix);
			}
		    }

		}

		if (prefix != "") {
		    output.write(prefix);
		    output.write(':');
		}

		// Write the element name.
		output.write(name.getLocalName());

		// Write the attributes.
		if (e.hasAttributes()) {
		    Iterator atts = e.getAttributes();
		    while (atts.hasNext()) {
			Attribute att = (Attribute)atts.next();
			Name aname = att.getName();
			output.write(' ');
			String aprefix = null;
			URI attnsName = aname.getNamespaceName();
			try {
			    aprefix = scopes[level].getPrefix(aname);
			} catch (NamespaceScope.NotDeclared ex) {
			    // Namespace wasn't declared.
			    if (aprefix == null) {
			        // Attributes without a namespace are written unprefixed.
			        if (attnsName == Name.NO_NAMESPACE) {
			            if (scopes[level].getNearestPrefix(Name.NO_NAMESPACE) != null) {
				        aprefix = null;
				    }
				} else {
				    // This is just like the element start code above.
				    // If the attribute has a prefix, we should use that
				    // to specify the prefix, if it is already used, the
				    // next free prefix will be used instead.
				    aprefix = generateDecl(att.getPrefix(), attnsName, e.getNamespaceScope());
				}
			    }
			}
			if (aprefix == null) {
			} else if (aprefix == "") {
			    if (attnsName != Name.NO_NAMESPACE) {
				aprefix = generateDecl(att.getPrefix(), attnsName, e.getNamespaceScope());
				output.write(aprefix);
				output.write(':');
			    }
			} else {
			    output.write(aprefix);
			    output.write(':');
			}
			output.write(aname.getLocalName());
			output.write("='");
			writeSafeString(att.getText(), true);
			output.write('\'');
		    }
		}

		// Serialize namespace declarations of this element's scope
		// that are not already present on the parent.
		NamespaceDataProxy nsProxy = scopes[level].getDataProxy();
		// This runs after the attributes because generateDecl may have added bindings for them to
		// this proxy. Those bindings must be declared on this same start tag.
		Iterator prefixes = nsProxy.getPrefixes();
		while (prefixes.hasNext()) {
		    String p = (String)prefixes.next();

		    // We are adding a declaration that is *not* one of the predeclared ones ("xml" and "xmlns").
		    if (!p.startsWith("xml")) {
		        URI namespace = nsProxy.getNamespace(p);
		        URI pnamespace = scopes[level].getParent().getNamespace(p);

		        // At level 1 the parent is the default-only scope, so every binding of the root is
		        // written.
		        if (level != 1 && (pnamespace == namespace || (pnamespace != null && pnamespace.equals(namespace)))) {
		            if (finerLog) {
			        log.finer("Skipping " + p + " -> " + namespace + " as declaration is already present on parent.");
			    }
			    continue;
		        }

		        if (p == "") {

			    // Below the root, a default binding is only written when the parent already has
			    // one.
			    if (pnamespace == null && level != 1) {
		                // Any default namespace declarations always inherited from root.  Skip unless root.
			        if (finerLog) {
				    log.finer("Skipping " + p + " -> " + namespace + " as there isn't a default declaration yet.");
				}
				continue;
			    }

			    if (namespace == Name.NO_NAMESPACE && level == 1) {
				// The root element needs no declaration for no namespace.
				if (finerLog) {
				    log.finer("Skipping " + p + " -> " + namespace + " as this is the root element.");
				}
				continue;
			    }

			    if (finerLog) {
			        log.finer("Added element-level prefix decl " + p + " -> " + namespace);
			    }
			    output.write(" xmlns");
		        } else {
			    if (finerLog) {
			        log.finer("Added element-level prefix decl " + p + " -> " + namespace);
			    }
			    output.write(" xmlns:");
			    output.write(p);
			}

		        output.write("='");
			// A binding to no namespace is written as an empty value, xmlns=''.
			if (namespace != Name.NO_NAMESPACE) {
			    output.write(namespace.toString());
			}
			output.write('\'');
		    }
		}

		// In tree mode the element is finished here. Elements with no children become "/>", and
		// the level is restored for the caller's next sibling.
		if (!isEvents) {
		    // If we have children, no longer treat ourselves as an empty tag.
		    if (e.hasChildren()) {
			empty[level] = false;
			output.write('>');

			Iterator children = e.getChildren();
			while (children.hasNext()) {
			    Child c = (Child)children.next();
			    write(c);
			}

			output.write("</");

			if (prefix != "") {
			    output.write(prefix);
			    output.write(':');
			}

			output.write(name.getLocalName());

			output.write('>');
		    } else {
			output.write("/>");
		    }
		    --level;
		}

		if (level == scopes.length) {

		    // Note: it is OK that we increment the array size by the same
		    // constant as declared to start, because by this point we
		    // would have started properly at least at one increment.

		    NamespaceScope [] newscopes = new NamespaceScope[scopes.length + ARRAY_INCREMENT];
		    System.arraycopy(scopes, 0, newscopes, 0, scopes.length);

		}
	    }
	    break;

	    case 6:
	    {
	        if (log.isLoggable(Level.FINER)) {
		    log.finer("Serialization: element end -> " + ((ElementEnd)item).getName());
		}

		// No content was written since the start tag, so the still-open tag is self-closed.
		if (empty[level]) {
		    output.write("/>");
		} else {
		    ElementEnd e = (ElementEnd)item;
		    output.write("</");

		    String prefix = null;
		    Name name = e.getName();
		    try {
			// The prefix is resolved again from the scope saved at the start. It must match the
			// start tag's choice, including the preferDefault rule.
			prefix = scopes[level].getPrefix(name);
			if (preferDefault) {
			    URI defaultNS = scopes[level].getNamespace("");
			    if (defaultNS.equals(name.getNamespaceName())) {
				prefix = "";
			    }
			}
		    } catch (NamespaceScope.NotDeclared ex) {
			URI nsName = name.getNamespaceName();
			// An unresolved name without a namespace is closed unprefixed. Any other unresolved
			// name ends in the XMLException below.
			if (nsName == Name.NO_NAMESPACE) {
			    prefix = "";
			}
		    }

		    if (prefix == null) {
			throw new XMLException("Fatal error: Null prefix for " + name + " on element-end should not happen.");
		    }

		    if (prefix != "") {
			output.write(prefix);
			output.write(':');
		    }
		    output.write(name.getLocalName());
		    output.write('>');
		}
		// scopes[level + 1] is left in place; the next start at that depth overwrites it.
		--level;
	    }
	    break;

	    case 4:
	    {
	        log.finer("Serialization: comment");

		// Let the parent know they are not an empty-tag format element.
		if (empty[level])
		    output.write('>');

		empty[level] = false;

		Comment c = (Comment)item;
		// Comment text is written as is, with no escaping.
		output.write("<!--");
		output.write(c.getText());
		output.write("-->");
	    }
	    break;

	    case 5:
	    {
	        log.finer("Serialization: processing instruction");

		// Let the parent know they are not an empty-tag format element.
		if (empty[level] )
		    output.write('>');

		empty[level] = false;

		ProcessingInstruction pi = (ProcessingInstruction)item;
		output.write("<?");
		output.write(pi.getName().getLocalName());
		output.write(' ');
		output.write(pi.getText());
		output.write("?>");
	    }
	    break;

	    // Writes a final newline and flushes. The writer is closed only with closeOnEnd, and a
	    // failure to close is ignored.
	    case 7:
	        log.finer("Serialization: document end");

		output.write("\n");
		output.flush();
		if (closeOnEnd) {
		    try {
			output.close();
		    } catch (IOException ex) {
			// Ignore.
		    }
		}
		break;
	}
    }

    /**
     * Escapes '<' and '&' always, and '\'' only in attributes, because attribute values are
     * written in single quotes. Runs of plain characters are written in one call. For example,
     * "a<b" is written as "a", "&lt;", "b". An empty value writes nothing.
     */
    void writeSafeString(String value, boolean attribute) throws IOException {
	char[] chars = value.toCharArray();
	int start = 0;
	int len = 0;
	char c;

	while (start + len < chars.length) {
	    switch (c = chars[start+len]) {
		case '\'':
		    if (!attribute) {
			++len;
			break;
		    }
		    // fall through...
		case '<':
		case '&':
		    if (len > 0) {
			output.write(chars, start, len);
		    }
		    start = start + len + 1;
		    len = 0;
		    switch (c) {
			case '\'':
			    output.write("&apos;");
			    break;
		        case '<':
			    output.write("&lt;");
			    break;
		        case '&':
			    output.write("&amp;");
			    break;
		    }
		    break;

		default:
		    ++len;
	    }
	}
	if (len != 0)
	    output.write(chars, start, len);
    }


    //-----------------------------------------------------------------------
    // Serialization functions

    public static void writeDocument(Document doc, Writer out)
	throws IOException, XMLException {
	XMLWriter writer = new XMLWriter(false, out, "UTF-8", false);
	writer.write(doc);
    }

    public static void writeDocument(Document doc, OutputStream os)
	throws IOException, XMLException {
	writeDocument(doc, "UTF-8", os);
    }

    public static void writeDocument(Document doc, String encoding, Writer out)
	throws IOException, XMLException {
	XMLWriter writer = new XMLWriter(false, out, encoding, false);
	writer.write(doc);
    }

    public static void writeDocument(Document doc, String encoding, OutputStream os)
	throws IOException, XMLException {

	Writer w = new OutputStreamWriter(os, encoding);
	XMLWriter writer = new XMLWriter(false, w, encoding, false);
	writer.write(doc);
	// The flush pushes the encoded bytes into os. os itself is not closed.
	w.flush();
    }


    public static void writeElement(Element parent, Writer out)
	throws IOException, XMLException {

	// No document start item is written, so no XML declaration is output. The element is written
	// at level 1 with all of its own bindings declared.
	XMLWriter writer = new XMLWriter(false, out, "UTF-8", false);
	writer.write(parent);
    }
}
