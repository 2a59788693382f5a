package com.lanbevex.xml.infoset;

/**
 * A destination that also makes the items sent to it.
 */
public interface DestinationSource extends ItemDestination {
    ItemConstructor createItemConstructor();
}
