/*
 * Builds one registry from a p:registry-set document. Each element child's href is resolved
 * against the set file's URL and loaded as a StandardRegistry, in document order. A step lookup
 * asks each loaded registry in that order and returns the first component made, so an earlier
 * registry wins when two register the same step name.
 */
package com.lanbevex.xml.component.standard;

import com.lanbevex.xml.component.Component;
import com.lanbevex.xml.component.ComponentRegistry;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.XMLException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registries listed in a registry-set file; a step is looked up in each in order.
 */
public class RegistrySetComponentRegistry implements ComponentRegistry {
    List registries = new ArrayList();

    /**
     * Each href is relative to the set file.
     */
    public static RegistrySetComponentRegistry load(URL location) throws XMLException {
	RegistrySetComponentRegistry set = new RegistrySetComponentRegistry();
	for (Iterator i = StandardRegistry.loadRoot(location, "registry-set").getChildren(); i.hasNext();) {
	    Item item = (Item) i.next();
	    // Only element children, type 1, are used; text and comments between entries are skipped.
	    if (item.getType() == 1) {
		String href = StandardRegistry.attribute((Element) item, "href");
		try {
		    set.registries.add(StandardRegistry.load(new URL(location, href)));
		} catch (MalformedURLException ex) {
		    throw new XMLException("Bad registry reference " + href + ".", ex);
		}
	    }
	}
	return set;
    }

    public Component createComponent(Element step) throws XMLException {
	for (Iterator i = registries.iterator(); i.hasNext();) {
	    Component component = ((ComponentRegistry) i.next()).createComponent(step);
	    if (component != null) {
		return component;
	    }
	}
	// Null when no registry knows the step, as with an empty set.
	return null;
    }
}
