package com.lanbevex.xml.infoset;

public interface ItemDestination {
    void send(Item item) throws XMLException;
    /**
     * The output method wanted for the items that follow, such as the no-namespace name text.
     */
    void setOutputType(Name name) throws XMLException;
}
