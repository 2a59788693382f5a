package com.lanbevex.xml.component.standard;

import com.lanbevex.xml.component.Component;
import com.lanbevex.xml.infoset.XMLException;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Creates Java components by class name, through a class loader over the system class path, or the
 * application class loader when none was set.
 */
public class Java {
    static ClassLoader loader = ClassLoader.getSystemClassLoader();

    /**
     * The entries are split on the path separator.
     */
    public static void setClasspath(String classpath) throws MalformedURLException {
	String[] entries = classpath.split(File.pathSeparator);
	URL[] urls = new URL[entries.length];
	for (int i = 0; i < entries.length; i++) {
	    urls[i] = new File(entries[i]).toURI().toURL();
	}
	loader = new URLClassLoader(urls);
    }

    /**
     * The class needs a public constructor without arguments.
     */
    public static Component create(String className) throws XMLException {
	try {
	    return (Component) Class.forName(className, true, loader).getConstructor().newInstance();
	} catch (Exception ex) {
	    throw new XMLException("Cannot create component " + className + ".", ex);
	}
    }
}
