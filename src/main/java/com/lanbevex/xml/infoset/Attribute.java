/*
 * An attribute item: its name, text, prefix and owning element.
 */
package com.lanbevex.xml.infoset;

public interface Attribute extends Item {
    Name getName();
    String getText();
    String getNormalizedText();
    void setPrefix(String prefix);
    String getPrefix();
    Element getElement();
}
