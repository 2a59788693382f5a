/*
 * An in-memory attribute item of type 2. Its text is set directly by MemoryElement.setAttribute,
 * which also makes the element its origin, so getElement casts origin back to that element; prefix
 * stays null until it is set.
 */
package com.lanbevex.xml.infoset.memory;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Name;

class MemoryAttribute extends MemoryItem implements Attribute {

    Name name;
    String text;
    String prefix = null;

    MemoryAttribute(Name name) {
	super(2);
	this.name = name;
    }

    public Name getName() {
	return name;
    }

    public String getText() {
	return text;
    }

    public String getNormalizedText() {
	return MemoryText.normalize(text);
    }

    public void setPrefix(String prefix) {
	this.prefix = prefix;
    }

    public String getPrefix() {
	return prefix;
    }

    public Element getElement() {
	return (Element) origin;
    }
}
