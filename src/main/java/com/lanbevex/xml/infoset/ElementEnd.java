/*
 * The item that closes an element, with its name and namespace scope.
 */
package com.lanbevex.xml.infoset;

public interface ElementEnd extends Item {
    Name getName();
    NamespaceScope getNamespaceScope();
}
