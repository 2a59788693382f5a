/*
 * Character data items; a Text with no members of its own.
 */
package com.lanbevex.xml.infoset;

public interface Characters extends Text {
}
