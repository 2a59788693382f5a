/*
 * Makes namespace URIs from strings, and names from a namespace and a local name.
 */
package com.lanbevex.xml.infoset;

import java.net.URI;
import java.net.URISyntaxException;

public interface NameTable {
    URI createNamespace(String namespace) throws URISyntaxException;
    Name createName(URI namespace, String localName);
}
