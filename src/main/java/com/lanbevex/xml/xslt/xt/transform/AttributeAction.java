/*
 * Builds an attribute on the element under construction. The name expression gives a QName string.
 * With a namespace expression, the namespace comes from its value; otherwise the prefix is
 * expanded through nsMap. The content action writes into a separate string result whose text
 * becomes the value, and the prefix is bound on the element when nsMap does not already map it to
 * the attribute's namespace.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.NameTable;
import com.lanbevex.xml.infoset.NamespaceScope;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.xpath.StringExpr;

import java.net.URI;
import java.net.URISyntaxException;

class AttributeAction extends ActionBase
{
   private StringExpr nameExpr;
   private StringExpr namespaceExpr;
   private NamespaceScope nsMap;
   private Action content;

   AttributeAction(URI source, int line, int column, StringExpr nameExpr,
      StringExpr namespaceExpr, NamespaceScope nsMap, Action content)
   {
      super(source, line, column);

      this.nameExpr = nameExpr;
      this.namespaceExpr = namespaceExpr;
      this.nsMap = nsMap;
      this.content = content;
   }

   public Name getName()
   {
      return TransformationImpl.XSL_ATTRIBUTE;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      Name name;
      String qname;

      try {
         qname = nameExpr.eval(sourceNode, context);
      }
      catch (XPathException ex) {
         throw new XMLException(
            "XPath error in evaluating name expression for attribute constructor.", ex);
      }

      ItemConstructor iconst = result.getItemConstructor();
      NameTable nameTable = iconst.getInfoset();

      // Stays empty for unprefixed names and when the namespace is blank, so no binding is made in
      // those cases.
      String prefixToBind = "";

      if (namespaceExpr != null) {
         String ns;

         try {
            ns = namespaceExpr.eval(sourceNode, context);
         }
         catch (XPathException ex) {
            throw new XMLException(
               "XPath error in evaluating namespace expression for attribute constructor.", ex);
         }
         ns = ns.trim();
         // A namespace that is blank after trimming gives the local part no namespace.
         if (ns.length() == 0) {
            // Drops any prefix. For qname p:a this gives local a; for a, with no colon, indexOf
            // gives -1 and substring(0) keeps a.
            name = nameTable.createName(Name.NO_NAMESPACE, qname.substring(qname.indexOf(':') + 1));
         }
         else {
            int colon = qname.indexOf(':');
            String localName;

            // Rejects a colon at either end, such as :a or p:, because the prefix or the local
            // part would be empty.
            if (colon == 0 || colon == qname.length() - 1) {
               throw new XMLException("Invalid QName value '" + qname
                  + "' on attribute constructor.");
            }
            localName = qname;
            // Only the first colon splits the name, so p:a:b gives prefix p and local a:b.
            if (colon >= 0) {
               localName = qname.substring(colon + 1);
            }

            try {
               URI uns = nameTable.createNamespace(ns);
               name = nameTable.createName(uns, localName);
               prefixToBind = colon > 0 ? qname.substring(0, colon) : "";
            }
            catch (URISyntaxException ex) {
               throw new XMLException("Bad URI value for namespace.", ex);
            }
         }
      }
      else {
         int i;
         
         // Resolves the prefix, or the lack of one, through nsMap, the scope given to the
         // constructor.
         name = nsMap.expandName(qname, false, nameTable);
         i = qname.indexOf(':');
         prefixToBind = i < 0 ? "" : qname.substring(0, i);
      }

      URI ns = name.getNamespaceName();
      
      // The content runs into its own string result, built with an item constructor from the
      // destination source, and only its text is kept as the value.
      StringResult s = new StringResult(
         result.getBaseURI(), context.getDestinationSource().createItemConstructor());
      content.invoke(context, sourceNode, s);
      Element e = result.getElement();
            
      URI bound = nsMap.getNamespace(prefixToBind);
      // Example: a prefix p that nsMap already maps to the same namespace needs no new binding; if
      // p is unbound or bound to another namespace, it is bound to ns on the element.
      if (prefixToBind.length() != 0 && (bound == null || !bound.equals(ns))) {
         e.addNamespaceBinding(prefixToBind, ns);
      }
      e.setAttribute(name, s.toString());
   }
}
