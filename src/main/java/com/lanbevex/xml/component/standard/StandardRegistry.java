/*
 * Resolves pipeline steps to components. A p:xslt step always becomes an XSLTComponent. Any other
 * step name is looked up in a map from expanded step name to Java class name, which load fills
 * from a p:registry document, and the class is made through Java.create. The shared instance's map
 * is empty, so it yields only XSLT steps. loadRoot and attribute are helpers that the registry-set
 * loader also uses.
 */
package com.lanbevex.xml.component.standard;

import com.lanbevex.xml.component.Component;
import com.lanbevex.xml.component.ComponentRegistry;
import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The standard steps (p:xslt), plus the Java components listed in a registry file.
 */
public class StandardRegistry implements ComponentRegistry {
    public static final URI NAMESPACE = URI.create("urn:lanbevex:pipeline");
    static final Name XSLT = new Name(NAMESPACE, "xslt");
    static final StandardRegistry instance = new StandardRegistry();

    /**
     * Step name to class name.
     */
    Map classes = new HashMap();

    public static StandardRegistry getInstance() {
	return instance;
    }

    public static StandardRegistry load(URL location) throws XMLException {
	StandardRegistry registry = new StandardRegistry();
	for (Iterator i = loadRoot(location, "registry").getChildren(); i.hasNext();) {
	    Item item = (Item) i.next();
	    if (item.getType() == 1) {
		Element component = (Element) item;
		// The name attribute is a qualified name expanded against the entry element's scope with
		// the default namespace applied; an undeclared prefix raises an XMLException.
		Name name = component.getNamespaceScope().expandName(attribute(component, "name"), true);
		// A later entry with the same expanded name replaces the earlier class.
		registry.classes.put(name, attribute(component, "class"));
	    }
	}
	return registry;
    }

    public Component createComponent(Element step) throws XMLException {
	if (step.getName().equals(XSLT)) {
	    return new XSLTComponent(step);
	}
	String className = (String) classes.get(step.getName());
	return (className == null) ? null : Java.create(className);
    }

    /**
     * The document element, which must be p:localName.
     */
    static Element loadRoot(URL location, String localName) throws XMLException {
	Element root;
	try {
	    root = new SAXDocumentLoader().load(location.toURI()).getDocumentElement();
	} catch (Exception ex) {
	    throw new XMLException("Cannot load " + location + ".", ex);
	}
	// Name compares both namespace and local name, so a root with the right local name in another
	// namespace is rejected.
	if (!root.getName().equals(new Name(NAMESPACE, localName))) {
	    throw new XMLException(location + " is not a p:" + localName + ".");
	}
	return root;
    }

    static String attribute(Element element, String localName) throws XMLException {
	Attribute a = element.getAttribute(new Name(null, localName));
	if (a == null) {
	    throw new XMLException("Missing attribute " + localName + " at line " + element.getLine() + ".");
	}
	return a.getText();
    }
}
