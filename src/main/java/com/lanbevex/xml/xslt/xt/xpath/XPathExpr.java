package com.lanbevex.xml.xslt.xt.xpath;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xslt.xt.ExprContext;
import com.lanbevex.xml.xslt.xt.Variant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jaxen.BaseXPath;
import org.jaxen.JaxenException;

/**
 * An XPath 1.0 expression compiled by jaxen, with the prefixes in scope at a stylesheet element.
 */
public class XPathExpr implements VariantExpr
{
   static final Comparator DOCUMENT_ORDER = new Comparator()
   {
      public int compare(Object a, Object b)
      {
         return ((Item) a).compareTo((Item) b);
      }
   };

   private final BaseXPath xpath;
   private final Element where;
   private final List variables = new ArrayList();

   public XPathExpr(String expr, Element where) throws XMLException
   {
      this.where = where;
      try {
         xpath = new BaseXPath(expr, InfosetNavigator.INSTANCE);
      }
      catch (JaxenException ex) {
         throw new XPathException("Bad XPath expression '" + expr + "': " + ex.getMessage(), ex);
      }

      // The names after '$' outside string literals are the variables referred to.
      for (int i = 0; i < expr.length(); i++) {
         char c = expr.charAt(i);
         if (c == '\'' || c == '"') {
            i = expr.indexOf(c, i + 1);
            if (i < 0) {
               break;
            }
         }
         else if (c == '$') {
            int end = i + 1;
            while (end < expr.length() && (Character.isLetterOrDigit(expr.charAt(end))
               || "_-.:".indexOf(expr.charAt(end)) >= 0)) {
               end++;
            }
            variables.add(where.getNamespaceScope().expandName(expr.substring(i + 1, end), false));
            i = end - 1;
         }
      }
   }

   /**
    * The names of the variables the expression refers to.
    */
   public List getVariables()
   {
      return variables;
   }

   public Variant eval(Item node, ExprContext context) throws XPathException
   {
      try {
         Object value = xpath.getRootExpr().evaluate(new Env(where, context, node).newContext(node));
         // jaxen puts attributes after the children in a union.
         if (value instanceof List && xpath.toString().indexOf('|') >= 0) {
            value = new ArrayList((List) value);
            Collections.sort((List) value, DOCUMENT_ORDER);
         }
         return new VariantImpl(value);
      }
      catch (JaxenException ex) {
         throw new XPathException(
            "Error in evaluating '" + xpath + "': " + ex.getMessage(), ex);
      }
   }
}
