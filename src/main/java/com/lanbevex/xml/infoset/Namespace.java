/*
 * A namespace item, type 8, carrying one namespace URI.
 */
package com.lanbevex.xml.infoset;

import java.net.URI;

public interface Namespace extends Item {
    URI getNamespaceName();
}
