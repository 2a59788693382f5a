package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.NamespaceDataProxy;

import java.net.URI;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Bindings kept in declaration order. Prefixes are interned, so the default prefix is always the
 * literal "".
 */
public class SimpleNamespaceDataProxy implements NamespaceDataProxy {

    Map bindings = new LinkedHashMap();

    public SimpleNamespaceDataProxy() {
    }

    /**
     * The empty prefix bound to no namespace, and xml to its namespace.
     */
    public static NamespaceDataProxy createDefault() {
	SimpleNamespaceDataProxy proxy = new SimpleNamespaceDataProxy();
	proxy.addNamespaceBinding("", Name.NO_NAMESPACE);
	proxy.addNamespaceBinding("xml", URI.create("http://www.w3.org/XML/1998/namespace"));
	return proxy;
    }

    public void addNamespaceBinding(String prefix, URI namespace) {
	bindings.put(prefix.intern(), namespace);
    }

    public Iterator getPrefixes() {
	return bindings.keySet().iterator();
    }

    public URI getNamespace(String prefix) {
	return (URI) bindings.get(prefix);
    }
}
