package com.lanbevex.xml.xpath;

import com.lanbevex.xml.infoset.NamespaceScope;

import java.net.URI;
import java.util.Collection;

/**
 * What an expression sees while it is compiled.
 */
public interface StaticContext {
    NamespaceScope getNamespaceScope();
    URI getBaseURI();
    Collection getInScopeVariables();
}
