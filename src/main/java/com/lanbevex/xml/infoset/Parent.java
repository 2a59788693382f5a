package com.lanbevex.xml.infoset;

import java.net.URI;
import java.util.Iterator;

public interface Parent extends Item {
    /**
     * The stored children, never null.
     */
    Iterator getChildren();
    boolean hasChildren();

    /**
     * Appends the child and makes this parent its origin.
     */
    void appendChild(Child child) throws XMLException;
    Infoset getInfoset();
    URI getBaseURI();
}
