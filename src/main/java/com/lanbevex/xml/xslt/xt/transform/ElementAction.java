/*
 * Builds one output element from a name template. The name is resolved either in the stylesheet's
 * namespace scope or, when a namespace template is given, in that evaluated namespace. The element
 * is sent, then the content action runs for the same source node, then the element end is sent.
 * Extra prefix bindings are added first, followed by one binding for the element's own namespace
 * if the prefix does not already map to it.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.NamespaceScope;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.xpath.StringExpr;

import java.net.URI;
import java.util.Iterator;
import java.util.Map;

/**
 * xsl:element and literal result elements: an element named by an evaluated QName, resolved in
 * nsMap or put in the evaluated namespace, with the given bindings (prefix to URI) and content.
 */
class ElementAction extends ActionBase
{
   private final StringExpr nameExpr;
   private final StringExpr namespaceExpr;
   /**
    * The stylesheet scope where the element instruction appeared. It is used to resolve the name's
    * prefix when no namespace template is given.
    */
   private final NamespaceScope nsMap;
   private final Map bindings;
   private final Action content;

   ElementAction(URI source, int line, int column, StringExpr nameExpr,
      StringExpr namespaceExpr, NamespaceScope nsMap, Map bindings, Action content)
   {
      super(source, line, column);

      this.nameExpr = nameExpr;
      this.namespaceExpr = namespaceExpr;
      this.nsMap = nsMap;
      this.bindings = bindings;
      this.content = content;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      String qname = nameExpr.eval(sourceNode, context);
      int colon = qname.indexOf(':');
      // Only a colon after the first character splits off a prefix. 'x:item' gives prefix 'x',
      // while 'item' and ':item' give an empty prefix.
      String prefix = colon > 0 ? qname.substring(0, colon) : "";
      Name name;

      if (namespaceExpr != null) {
         String ns = namespaceExpr.eval(sourceNode, context);
         // The local part is everything after the colon; with no colon, colon is -1 and the whole
         // name is used. An empty namespace string means no namespace. Example: name 'p:a' with
         // namespace 'urn:x' gives local name a in urn:x, keeping prefix p.
         name = new Name(ns.length() == 0 ? null : URI.create(ns), qname.substring(colon + 1));
      }
      else {
         name = nsMap.expandName(qname, true);
      }

      ItemConstructor iconst = result.getItemConstructor();
      Element e = iconst.createElement(name);
      e.setPrefix(prefix);
      // The given bindings go on before the check below, so a binding passed in for the same
      // prefix is seen there.
      for (Iterator i = bindings.entrySet().iterator(); i.hasNext();) {
         Map.Entry entry = (Map.Entry) i.next();
         e.addNamespaceBinding((String) entry.getKey(), (URI) entry.getValue());
      }
      // Binds the prefix to the element's namespace only when the new element's scope does not
      // already map it there. Example: name 'a' with namespace 'urn:x' binds the empty prefix to
      // urn:x.
      if (name.getNamespaceName() != Name.NO_NAMESPACE
         && !name.getNamespaceName().equals(e.getNamespaceScope().getNamespace(prefix))) {
         e.addNamespaceBinding(prefix, name.getNamespaceName());
      }
      result.send(e);
      content.invoke(context, sourceNode, result);
      result.send(iconst.createElementEnd(e));
   }
}
