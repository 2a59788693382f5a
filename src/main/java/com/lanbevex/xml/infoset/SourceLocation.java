package com.lanbevex.xml.infoset;

import java.net.URI;

/**
 * Where something was read from: the source URI (null when unknown), and line and column (-1 when
 * unknown).
 */
public interface SourceLocation {
    URI getSourceURI();
    int getLine();
    int getColumn();
}
