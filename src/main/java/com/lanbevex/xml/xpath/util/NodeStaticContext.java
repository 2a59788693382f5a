/*
 * Supplies the XPath static context for an expression evaluated at a given item: the namespace
 * scope for prefixes, the in-scope variable names and the base URI. The first constructor takes
 * the scope from the item itself, and the second takes one from the caller. Both work out the base
 * URI once, when the object is built, with ItemProperties.findBaseURI.
 */
package com.lanbevex.xml.xpath.util;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.NamespaceScope;
import com.lanbevex.xml.infoset.util.ItemProperties;
import com.lanbevex.xml.xpath.StaticContext;

import java.net.URI;
import java.util.Collection;

public class NodeStaticContext implements StaticContext
{
   Item context;
   NamespaceScope resolver;
   Collection inScopeVariables;
   URI baseURI;
   
   public NodeStaticContext(Item node, Collection inScopeVariables) 
   {
      context = node;
      if (node instanceof Element) {
         resolver = ((Element)node).getNamespaceScope();
      }
      else if (node instanceof Document) {
         resolver = ((Document)node).getDocumentElement().getNamespaceScope();
      }
      else {
         resolver = ((Element)node.getOrigin()).getNamespaceScope();
      }
      
      this.inScopeVariables = inScopeVariables;
      baseURI = ItemProperties.findBaseURI(node);
   } 
   
   public NodeStaticContext(Item node, NamespaceScope resolver, Collection inScopeVariables) {
      context = node;
      this.resolver = resolver;
      baseURI = ItemProperties.findBaseURI(node);
      this.inScopeVariables = inScopeVariables;
   }

   public URI getBaseURI() {
      return baseURI;
   }
   
   public Collection getInScopeVariables() {
      return inScopeVariables;
   }
   
   public NamespaceScope getNamespaceScope() {
      return resolver;
   }
}
