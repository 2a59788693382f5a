package com.lanbevex.xml.infoset;

import com.lanbevex.xml.infoset.util.SimpleNamespaceDataProxy;

import java.net.URI;
import java.util.Iterator;

/**
 * The prefix bindings declared at one level.
 */
public interface NamespaceDataProxy {
    /**
     * The root bindings: the empty prefix to no namespace, and xml.
     */
    NamespaceDataProxy DEFAULT_PROXY = SimpleNamespaceDataProxy.createDefault();

    Iterator getPrefixes();
    /**
     * Null when the prefix is not bound at this level.
     */
    URI getNamespace(String prefix);
}
