package com.lanbevex.xml.infoset.util;

import com.lanbevex.xml.infoset.SourceLocation;

public class Source {
    private Source() {}

    /**
     * For example "file:/a.xml:3:9: ". An unknown source URI is left out.
     */
    public static String formatLocation(SourceLocation location) {
	String uri = (location.getSourceURI() == null) ? "" : location.getSourceURI().toString();
	return uri + ":" + location.getLine() + ":" + location.getColumn() + ": ";
    }
}
