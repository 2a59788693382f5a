/*
 * Provides the ItemSource navigation helpers flush, seek, seekByType and copyTo, each built only
 * on receive. Here receive yields nothing, so a subclass that overrides receive inherits working
 * helpers.
 */
package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.ItemSource;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;

public class EmptySource implements ItemSource {

    public EmptySource() {
    }

    public Item receive() throws XMLException {
        return null;
    }

    public void flush(boolean all) throws XMLException {
	if (all) {
	    while (receive() != null);
	} else {
	    // Skips to the end of the current level. level starts at 1, types 1 and 0 raise it, and
	    // types 6 and 7 lower it. For example, the sequence 1, 3, 6, 6 stops after the second 6,
	    // having consumed the nested pair.
	    int level = 1;
	    Item i;
	    while (level > 0 && (i = receive()) != null) {
		if (i.getType() == 6 || i.getType() == 7) {
		    level--;
		} else if (i.getType() == 1 || i.getType() == 0) {
		    level++;
		}
	    }
	}
    }

    public Element seek(Name name) throws XMLException {
	Element found = null;
	Item i;
	// Scans forward at the current level. A type 1 item with another name has its content skipped
	// through flush(false). The scan stops at the first matching element, at a type 6 item, or at
	// the end of input, and returns null unless a match was found. The matching element's own
	// content is left unread.
	while (found == null && (i = receive()) != null && i.getType() != 6) {
	    if (i.getType() == 1) {
		Element e = (Element) i;
		if (e.getName().equals(name)) {
		    found = e;
		} else {
		    flush(false);
		}
	    }
	}
	return found;
    }

    public Item seekByType(byte type) throws XMLException {
	Item i;
	while ((i = receive()) != null && i.getType() != type);
	return i;
    }

    public void copyTo(ItemDestination dest) throws XMLException {
	Item i;
	while ((i = receive()) != null) {
	    dest.send(i);
	}
    }
}
