package com.lanbevex.xml.infoset;

public interface Infoset extends NameTable {
    ItemConstructor createItemConstructor();

    /**
     * A name in no namespace.
     */
    Name createName(String localName);
}
