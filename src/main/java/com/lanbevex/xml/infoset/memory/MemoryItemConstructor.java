/*
 * Creates memory items for the memory infoset and stamps each with the constructor's current
 * source URI through init. Only createDocument sets the source. A constructor that builds several
 * documents in turn therefore labels each item with the latest document's base URI, and items made
 * before any document have no source.
 */
package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.Characters;
import com.lanbevex.xml.infoset.Comment;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.ElementEnd;
import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.ProcessingInstruction;

import java.net.URI;

/**
 * Every item made after createDocument takes that document's URI as its source URI.
 */
class MemoryItemConstructor implements ItemConstructor {

    MemoryInfoset infoset;
    URI source = null;

    MemoryItemConstructor(MemoryInfoset infoset) {
	this.infoset = infoset;
    }

    /**
     * Returns the same item, so each create method can stamp, cast and return it in one
     * expression.
     */
    MemoryItem init(MemoryItem item) {
	item.source = source;
	return item;
    }

    public Infoset getInfoset() {
	return infoset;
    }

    public Item createDocument(URI baseURI) {
	source = baseURI;
	return init(new MemoryDocument(infoset, baseURI));
    }

    public Item createDocumentEnd() {
	return init(new MemoryItem(7));
    }

    public Element createElement(Name name) {
	return (Element) init(new MemoryElement(infoset, name));
    }

    public ElementEnd createElementEnd(Name name) {
	// An end made from a bare name carries no namespace scope.
	return (ElementEnd) init(new MemoryElementEnd(name, null));
    }

    public Item createElementEnd(Element element) {
	// The element's scope is built at this moment from its current bindings and ancestors.
	return init(new MemoryElementEnd(element.getName(), element.getNamespaceScope()));
    }

    public Characters createCharacters(String text) {
	return (Characters) init(new MemoryText.CharactersImpl(text));
    }

    public Comment createComment(String text) {
	return (Comment) init(new MemoryText.CommentImpl(text));
    }

    public ProcessingInstruction createProcessingInstruction(Name target, String data) {
	return (ProcessingInstruction) init(new MemoryText.ProcessingInstructionImpl(target, data));
    }
}
