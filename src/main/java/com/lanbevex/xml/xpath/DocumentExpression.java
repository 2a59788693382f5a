package com.lanbevex.xml.xpath;

import com.lanbevex.xml.infoset.Item;

import java.util.Iterator;

/**
 * An expression evaluated against a tree, from a context item.
 */
public interface DocumentExpression {
    Iterator select(Item context) throws XPathException;
    Item selectFirst(Item context) throws XPathException;
    String valueOf(Item context) throws XPathException;
}
