package com.lanbevex.xml.infoset;

public interface ItemSource {
    /**
     * Sends every remaining item to dest.
     */
    void copyTo(ItemDestination dest) throws XMLException;
}
