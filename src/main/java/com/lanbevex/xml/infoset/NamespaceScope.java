package com.lanbevex.xml.infoset;

import java.net.URI;
import java.util.Iterator;

/**
 * The bindings of one level (its data proxy) chained to the scope of the level above. A lookup
 * takes the nearest binding of a prefix.
 */
public class NamespaceScope {

    /**
     * No prefix in scope is bound to the namespace of a name.
     */
    public static class NotDeclared extends Exception {
	public NotDeclared(String message) {
	    super(message);
	}
    }

    NamespaceScope parent;
    NamespaceDataProxy proxy;

    public NamespaceScope(NamespaceScope parent, NamespaceDataProxy proxy) {
	this.parent = parent;
	this.proxy = proxy;
    }

    public NamespaceScope getParent() {
	return parent;
    }

    public NamespaceDataProxy getDataProxy() {
	return proxy;
    }

    /**
     * Null when the prefix is not bound.
     */
    public URI getNamespace(String prefix) {
	for (NamespaceScope scope = this; scope != null; scope = scope.parent) {
	    URI ns = scope.proxy.getNamespace(prefix);
	    if (ns != null) {
		return ns;
	    }
	}
	return null;
    }

    /**
     * The prefix of the nearest binding to namespace that no nearer binding hides, or null.
     */
    public String getNearestPrefix(URI namespace) {
	return findPrefix(namespace, true);
    }

    String findPrefix(URI namespace, boolean allowDefault) {
	for (NamespaceScope scope = this; scope != null; scope = scope.parent) {
	    Iterator prefixes = scope.proxy.getPrefixes();
	    while (prefixes.hasNext()) {
		String prefix = (String) prefixes.next();
		if ((allowDefault || prefix != "") && namespace.equals(scope.proxy.getNamespace(prefix))
		    && namespace.equals(getNamespace(prefix))) {
		    return prefix;
		}
	    }
	}
	return null;
    }

    public String getPrefix(Name name) throws NotDeclared {
	String prefix = getNearestPrefix(name.getNamespaceName());
	if (prefix == null) {
	    throw new NotDeclared("No prefix is bound to " + name.getNamespaceName());
	}
	return prefix;
    }

    /**
     * The qualified name of name in this scope, or null when its namespace has no usable prefix.
     * Only element names take the default namespace.
     */
    public String toQName(Name name, boolean element) {
	URI ns = name.getNamespaceName();
	if (ns == Name.NO_NAMESPACE && (!element || ns.equals(getNamespace("")))) {
	    return name.getLocalName();
	}
	String prefix = findPrefix(ns, element);
	if (prefix == null) {
	    return null;
	}
	return (prefix == "") ? name.getLocalName() : prefix + ":" + name.getLocalName();
    }

    public Name expandName(String qname, boolean useDefault) throws XMLException {
	return expandName(qname, useDefault, null);
    }

    /**
     * Resolves a qualified name. An unprefixed name takes the default namespace only when
     * useDefault is true. The name is made by the table when there is one.
     */
    public Name expandName(String qname, boolean useDefault, NameTable table) throws XMLException {
	int colon = qname.indexOf(':');
	URI ns = null;
	if (colon < 0) {
	    if (useDefault) {
		ns = getNamespace("");
	    }
	} else {
	    ns = getNamespace(qname.substring(0, colon));
	    if (ns == null) {
		throw new XMLException("Namespace prefix '" + qname.substring(0, colon) + "' is not declared.");
	    }
	}
	String localName = qname.substring(colon + 1);
	return (table == null) ? new Name(ns, localName) : table.createName(ns, localName);
    }
}
