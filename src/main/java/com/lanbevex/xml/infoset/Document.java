/*
 * A document item: the root parent holding the document element.
 */
package com.lanbevex.xml.infoset;

public interface Document extends Parent {
    Element getDocumentElement();
}
