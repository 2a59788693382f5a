package com.lanbevex.xml.infoset;

public interface ProcessingInstruction extends Text {
    /**
     * The target, as a name in no namespace.
     */
    Name getName();
}
