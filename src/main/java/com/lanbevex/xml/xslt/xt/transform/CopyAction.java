/*
 * Copies source nodes into the result. With select set, each node the expression yields is copied
 * through copy, and a value that is not a node set is sent as text. Without select, the current
 * node is copied shallowly, and the content action runs with the same source node to fill it.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.NamespaceDataProxy;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.Variant;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;

import java.net.URI;
import java.util.Iterator;

/**
 * xsl:copy-of when select is set, else xsl:copy: an element is copied with its name and namespace
 * bindings but without attributes, and gets the content; other nodes are copied whole.
 */
class CopyAction extends ActionBase
{
   private final VariantExpr select;
   private final Action content;

   CopyAction(URI source, int line, int column, VariantExpr select, Action content)
   {
      super(source, line, column);

      this.select = select;
      this.content = content;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      if (select != null) {
         Variant v = select.eval(sourceNode, context);
         // A non-node-set value, such as the number 3, is first sent as the characters "3".
         if (!v.isNodeSet()) {
            result.send(result.getItemConstructor().createCharacters(v.convertToString()));
         }
         for (Iterator i = v.convertToNodeSet(); i.hasNext();) {
            copy((Item) i.next(), result);
         }
      }
      else if (sourceNode.getType() == 1) {
         ItemConstructor iconst = result.getItemConstructor();
         Element source = (Element) sourceNode;
         Element e = iconst.createElement(source.getName());
         NamespaceDataProxy bindings = source.getNamespaceScope().getDataProxy();
         e.setPrefix(source.getPrefix());
         for (Iterator i = bindings.getPrefixes(); i.hasNext();) {
            String prefix = (String) i.next();
            e.addNamespaceBinding(prefix, bindings.getNamespace(prefix));
         }
         result.send(e);
         content.invoke(context, sourceNode, result);
         result.send(iconst.createElementEnd(e));
      }
      else if (sourceNode.getType() == 0) {
         // An item of type 0 sends no start or end of its own, only what the content produces.
         content.invoke(context, sourceNode, result);
      }
      else {
         // Every other node kind is copied whole, and the content action is not run.
         copy(sourceNode, result);
      }
   }
}
