package com.lanbevex.xml.infoset;

/**
 * One information item. getType gives the kind: 0 document, 1 element, 2 attribute, 3 characters,
 * 4 comment, 5 processing instruction, 6 element end, 7 document end, 8 namespace.
 */
public interface Item extends SourceLocation {
    int getType();

    /**
     * The parent of a child, the element of an attribute, or null for an item outside a tree.
     */
    Parent getOrigin();
    Document getDocument();

    /**
     * Document order: negative when this item comes before the other one.
     */
    int compareTo(Item other);

    void setLine(int line);
    void setColumn(int column);
}
