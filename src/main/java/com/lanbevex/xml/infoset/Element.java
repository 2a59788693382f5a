package com.lanbevex.xml.infoset;

import java.net.URI;
import java.util.Iterator;

public interface Element extends Parent, Child {
    Name getName();
    void setPrefix(String prefix);
    String getPrefix();

    void setAttribute(Name name, String value) throws XMLException;
    /**
     * Null when there is no such attribute.
     */
    Attribute getAttribute(Name name);
    Iterator getAttributes();
    boolean hasAttributes();

    void addNamespaceBinding(String prefix, URI namespace) throws XMLException;
    /**
     * The bindings of this element, chained to those of its ancestors.
     */
    NamespaceScope getNamespaceScope();

    /**
     * Null when there is no child at that index.
     */
    Child getChildAt(int index);
    Parent getParent();
}
