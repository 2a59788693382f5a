/*
 * A factory for free-standing items of one infoset, made in stream order: a document, then
 * elements, text and element ends, then a document end. The two createElementEnd forms take either
 * a bare name or the element that was started.
 */
package com.lanbevex.xml.infoset;

import java.net.URI;

/**
 * Creates items that belong to no tree yet.
 */
public interface ItemConstructor {
    Infoset getInfoset();

    Item createDocument(URI baseURI) throws XMLException;
    Item createDocumentEnd() throws XMLException;
    Element createElement(Name name) throws XMLException;
    ElementEnd createElementEnd(Name name) throws XMLException;
    Item createElementEnd(Element element) throws XMLException;
    Characters createCharacters(String text) throws XMLException;
    Comment createComment(String text) throws XMLException;
    ProcessingInstruction createProcessingInstruction(Name target, String data) throws XMLException;
}
