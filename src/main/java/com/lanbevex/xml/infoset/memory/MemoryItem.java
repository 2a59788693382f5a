package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.Child;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Parent;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the memory items. origin is the parent of a child or the element of an attribute.
 */
class MemoryItem implements Item {

    static int created = 0;

    int type;
    int serial = created++;
    MemoryParent origin = null;
    URI source = null;
    int line = -1;
    int column = -1;

    MemoryItem(int type) {
	this.type = type;
    }

    public int getType() {
	return type;
    }

    public Parent getOrigin() {
	return origin;
    }

    public Document getDocument() {
	Item item = this;
	while (item.getOrigin() != null) {
	    item = item.getOrigin();
	}
	return (item.getType() == 0) ? (Document) item : null;
    }

    public Child getFollowingSibling() {
	if (origin == null) {
	    return null;
	}
	List children = origin.children;
	int index = children.indexOf(this) + 1;
	return (index < children.size()) ? (Child) children.get(index) : null;
    }

    /**
     * The position of this item in its tree: a child adds its index plus one to its parent's
     * position, an attribute adds 0 and its index, so it comes after its element and before the
     * element's children.
     */
    List position() {
	List position = (origin == null) ? new ArrayList() : origin.position();
	if (origin != null) {
	    if (type == 2) {
		position.add(Integer.valueOf(0));
		position.add(Integer.valueOf(((MemoryElement) origin).attributes.indexOf(this)));
	    } else {
		position.add(Integer.valueOf(origin.children.indexOf(this) + 1));
	    }
	}
	return position;
    }

    MemoryItem root() {
	return (origin == null) ? this : origin.root();
    }

    /**
     * Items of different trees are ordered by when their roots were made.
     */
    public int compareTo(Item other) {
	MemoryItem item = (MemoryItem) other;
	if (root() != item.root()) {
	    return root().serial - item.root().serial;
	}
	List mine = position();
	List theirs = item.position();
	for (int i = 0; i < mine.size() && i < theirs.size(); i++) {
	    int diff = ((Integer) mine.get(i)).intValue() - ((Integer) theirs.get(i)).intValue();
	    if (diff != 0) {
		return diff;
	    }
	}
	return mine.size() - theirs.size();
    }

    public URI getSourceURI() {
	return source;
    }

    public int getLine() {
	return line;
    }

    public int getColumn() {
	return column;
    }

    public void setLine(int line) {
	this.line = line;
    }

    public void setColumn(int column) {
	this.column = column;
    }
}
