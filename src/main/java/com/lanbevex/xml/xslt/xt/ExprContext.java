/*
 * Gives expression evaluation its dynamic context: the position and last position, global and
 * local variable values, extension contexts by URI, system properties, the current item, loaded
 * documents, result trees, a trace log and key tables for a name and item.
 */
package com.lanbevex.xml.xslt.xt;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.xpath.XPathException;

import java.net.URI;
import java.util.Iterator;
import java.util.logging.Logger;

public interface ExprContext
{
   int getPosition();
   int getLastPosition();
   
   Variant getGlobalVariableValue(Name var) throws XPathException;
   Variant getLocalVariableValue(Name var) throws XPathException;
   
   ExtensionContext getExtensionContext(URI uri);
   Variant getSystemProperty(Name name);
   Item getCurrent(Item node);
   Iterator getDocument(URI uri, String method) 
      throws XPathException;
   Item getTree(Variant t) 
      throws XPathException;
   Logger getTraceLog();
   
   KeyValues getKeyValuesTable(Name name, Item node) throws XPathException;
}
