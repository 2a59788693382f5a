package com.lanbevex.xml.component;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.XMLException;

public interface ComponentRegistry {
    /**
     * Null when the step's name is not registered.
     */
    Component createComponent(Element step) throws XMLException;
}
