package com.lanbevex.xml.component;

import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Name;

import java.io.File;
import java.util.Iterator;

/**
 * What a step sees of its run: parameters by name, the base file and the document loader.
 */
public interface ComponentContext {
    /**
     * Null when neither this context nor a parent has the parameter.
     */
    Object getParameter(Name name);
    /**
     * The names of all parameters, the parents' included.
     */
    Iterator getParameterNames();
    File getBase();
    /**
     * Null when there is none.
     */
    DocumentLoader getDocumentLoader();
}
