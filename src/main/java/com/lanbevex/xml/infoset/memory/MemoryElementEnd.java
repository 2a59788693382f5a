package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.ElementEnd;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.NamespaceScope;

/**
 * The scope is the one of the element it ends, or null when made from a name alone.
 */
class MemoryElementEnd extends MemoryItem implements ElementEnd {

    Name name;
    NamespaceScope scope;

    MemoryElementEnd(Name name, NamespaceScope scope) {
	super(6);
	this.name = name;
	this.scope = scope;
    }

    public Name getName() {
	return name;
    }

    public NamespaceScope getNamespaceScope() {
	return scope;
    }
}
