/*
 * Tests whether a named extension function is available, and calls it with a context item and
 * arguments.
 */
package com.lanbevex.xml.xslt.xt;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.xpath.XPathException;

public interface ExtensionContext
{
   boolean available(String name);
   Object call(String name, Item context, Object[] params) throws XPathException;
}
