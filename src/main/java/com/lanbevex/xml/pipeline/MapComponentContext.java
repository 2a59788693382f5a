/*
 * Holds parameters in a map and falls back to an optional parent context for names missing here.
 * It also carries a base directory and a document loader; the three-argument constructor leaves
 * the loader null.
 */
package com.lanbevex.xml.pipeline;

import com.lanbevex.xml.component.ComponentContext;
import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Name;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A context whose parameters come from a map, falling back to the parent context (may be null).
 */
public class MapComponentContext implements ComponentContext {
    Map parameters;
    ComponentContext parent;
    File base;
    DocumentLoader loader;

    public MapComponentContext(Map parameters, ComponentContext parent, File base) {
	this(parameters, parent, base, null);
    }

    public MapComponentContext(Map parameters, ComponentContext parent, File base, DocumentLoader loader) {
	this.parameters = parameters;
	this.parent = parent;
	this.base = base;
	this.loader = loader;
    }

    public Object getParameter(Name name) {
	Object value = parameters.get(name);
	// A key mapped to null counts as absent, so lookup falls through to the parent. A local value
	// hides the parent's value for the same name.
	return (value == null && parent != null) ? parent.getParameter(name) : value;
    }

    public Iterator getParameterNames() {
	// Names from both levels are merged without duplicates; because a HashSet is used, the
	// iteration order is unspecified.
	Set names = new HashSet(parameters.keySet());
	if (parent != null) {
	    for (Iterator i = parent.getParameterNames(); i.hasNext();) {
		names.add(i.next());
	    }
	}
	return names.iterator();
    }

    public File getBase() {
	return base;
    }

    public DocumentLoader getDocumentLoader() {
	return loader;
    }
}
