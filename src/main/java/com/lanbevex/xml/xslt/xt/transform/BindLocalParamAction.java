/*
 * Binds a template parameter as a local variable. A value passed in through the process context
 * takes priority, and the default expression is evaluated against the source item only when no
 * value was passed.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.Variant;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;

import java.net.URI;

class BindLocalParamAction extends ActionBase
{
   private final Name name;
   private final VariantExpr expr;

   BindLocalParamAction(URI source, int line, int column, 
      Name name, VariantExpr expr)
   {
      super(source, line, column);

      this.name = name;
      this.expr = expr;
   }

   public Name getName()
   {
      return TransformationImpl.XSL_PARAM;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      Variant value = context.getParam(name);

      try {
         // A parameter that was not passed gives null here, which triggers the default; XPath
         // errors are rewrapped as XMLException naming the parameter.
         if (value == null) {
            value = expr.eval(sourceNode, context);
         }
      }
      catch (XPathException ex) {
         throw new XMLException(
            "XPath error in evaluating parameter " + name + " value.", ex);
      }
      
      context.bindLocalVariable(name, value);
   }

}
