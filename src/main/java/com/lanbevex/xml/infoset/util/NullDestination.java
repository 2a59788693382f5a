/*
 * Both methods have empty bodies, so output types are ignored as well as items, and nothing is
 * thrown.
 */
package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.Name;

/**
 * Discards every item.
 */
public class NullDestination implements ItemDestination {

    public NullDestination() {
    }

    public void send(Item item) {
    }

    public void setOutputType(Name name) {
    }
}
