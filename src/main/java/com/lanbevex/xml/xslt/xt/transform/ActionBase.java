package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.util.ItemProperties;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;

import java.net.URI;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * An action with its stylesheet location. name is what getName gives unless a subclass names
 * itself.
 */
abstract class ActionBase implements Action
{
   private final URI source;
   private final int line;
   private final int column;
   Name name;

   ActionBase(URI source, int line, int column)
   {
      this.source = source;
      this.line = line;
      this.column = column;
   }

   public URI getSourceURI()
   {
      return source;
   }

   public int getLine()
   {
      return line;
   }

   public int getColumn()
   {
      return column;
   }

   public Name getName()
   {
      return name;
   }

   /**
    * Sends a copy of node and of all below it; an attribute goes onto the element under
    * construction, and a document gives only its children.
    */
   static void copy(Item node, Result result) throws XMLException
   {
      ItemConstructor iconst = result.getItemConstructor();
      Item copy = null;

      if (node.getType() == 2) {
         Attribute a = (Attribute) node;
         Element e = result.getElement();
         e.setAttribute(a.getName(), a.getText());
         if (a.getName().getNamespaceName() != Name.NO_NAMESPACE) {
            e.getAttribute(a.getName()).setPrefix(a.getPrefix());
         }
         return;
      }
      if (node.getType() != 0) {
         copy = ItemProperties.copyOf(iconst, node);
         result.send(copy);
      }
      Iterator children = node instanceof Parent ? ((Parent) node).getChildren() : null;
      while (children != null && children.hasNext()) {
         copy((Item) children.next(), result);
      }
      if (node.getType() == 1) {
         result.send(iconst.createElementEnd((Element) copy));
      }
   }

   /**
    * Evaluates parameter expressions (Name to VariantExpr) into values (Name to Variant).
    */
   static Map evalParams(Map exprs, Item node, ProcessContext context) throws XMLException
   {
      Map values = new HashMap();

      for (Iterator i = exprs.entrySet().iterator(); i.hasNext();) {
         Map.Entry entry = (Map.Entry) i.next();
         values.put(entry.getKey(), ((VariantExpr) entry.getValue()).eval(node, context));
      }
      return values;
   }
}
