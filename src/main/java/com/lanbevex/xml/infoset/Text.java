package com.lanbevex.xml.infoset;

/**
 * Characters, comments and processing instructions.
 */
public interface Text extends Child {
    String getText();
    /**
     * The text with leading and trailing whitespace removed and inner runs of whitespace made one
     * space.
     */
    String getNormalizedText();
}
