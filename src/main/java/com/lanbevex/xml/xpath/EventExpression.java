package com.lanbevex.xml.xpath;

import com.lanbevex.xml.infoset.ItemSource;

import java.util.Iterator;

/**
 * An expression evaluated over an item stream.
 */
public interface EventExpression {
    /**
     * Reads the source to its end once and returns, in stream order, the items that the same text
     * as a DocumentExpression selects on the document that the stream builds.
     */
    Iterator select(ItemSource source) throws XPathException;
}
