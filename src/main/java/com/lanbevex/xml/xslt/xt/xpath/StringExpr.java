package com.lanbevex.xml.xslt.xt.xpath;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xslt.xt.ExprContext;

import java.util.Iterator;
import java.util.List;

/**
 * A string made of literal parts (String) and expression parts (VariantExpr), as in an attribute
 * value template.
 */
public class StringExpr
{
   private final List parts;

   public StringExpr(List parts)
   {
      this.parts = parts;
   }

   public String eval(Item node, ExprContext context) throws XPathException
   {
      StringBuffer buf = new StringBuffer();

      for (Iterator i = parts.iterator(); i.hasNext();) {
         Object part = i.next();
         buf.append(part instanceof String
            ? part : ((VariantExpr) part).eval(node, context).convertToString());
      }
      return buf.toString();
   }
}
