package com.lanbevex.xml.component;

import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.XMLException;

/**
 * A pipeline step: it receives items and sends its result to its output.
 */
public interface Component extends ItemDestination {
    void init(ComponentContext context) throws XMLException;
    void setOutput(ItemDestination output);
}
