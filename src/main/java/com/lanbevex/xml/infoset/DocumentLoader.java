/*
 * Reads a URI into a document tree, or streams its items to a destination.
 */
package com.lanbevex.xml.infoset;

import java.io.IOException;
import java.net.URI;

public interface DocumentLoader {
    Document load(URI uri) throws IOException, XMLException;
    void generate(URI uri, ItemDestination dest) throws IOException, XMLException;
}
