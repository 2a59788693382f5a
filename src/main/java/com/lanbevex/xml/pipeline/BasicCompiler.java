/*
 * Turns a pipeline document into a Pipeline. The root must be named p:pipeline. Each element
 * child, in document order, is handed to the registry, and the resulting components become the
 * steps in that order. Any failure stops compilation with a CompileError giving the step's
 * qualified name and line.
 */
package com.lanbevex.xml.pipeline;

import com.lanbevex.xml.component.Component;
import com.lanbevex.xml.component.ComponentRegistry;
import com.lanbevex.xml.component.standard.StandardRegistry;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Compiles a p:pipeline specification, creating each step through the component registry.
 */
public class BasicCompiler {
    static final Name PIPELINE = new Name(StandardRegistry.NAMESPACE, "pipeline");

    /**
     * The standard registry is the default; setComponentRegistry must be called before compile to
     * take effect.
     */
    ComponentRegistry registry = StandardRegistry.getInstance();

    public BasicCompiler() {
    }

    public void setComponentRegistry(ComponentRegistry registry) {
	this.registry = registry;
    }

    public Pipeline compile(Document spec) throws CompileError {
	Element root = spec.getDocumentElement();
	if (!root.getName().equals(PIPELINE)) {
	    throw new CompileError("The root " + describe(root) + " is not p:pipeline.");
	}
	List steps = new ArrayList();
	for (Iterator i = root.getChildren(); i.hasNext();) {
	    Item item = (Item) i.next();
	    // Text, comments and other non-element children (type other than 1) are skipped, not
	    // rejected.
	    if (item.getType() != 1) {
		continue;
	    }
	    Element step = (Element) item;
	    Component component;
	    try {
		component = registry.createComponent(step);
	    } catch (XMLException ex) {
		throw new CompileError("Cannot create step " + describe(step) + ".", ex);
	    }
	    // A null component means the registry has no step for this element's name.
	    if (component == null) {
		throw new CompileError("Unknown step " + describe(step) + ".");
	    }
	    steps.add(component);
	}
	return new Pipeline(steps);
    }

    /**
     * The element's qualified name and line, e.g. "u:upper at line 3".
     */
    static String describe(Element e) {
	String prefix = e.getPrefix();
	return ((prefix == null || prefix.length() == 0) ? "" : prefix + ":") + e.getName().getLocalName()
	    + " at line " + e.getLine();
    }
}
