/*
 * Binds a local variable by evaluating its expression against the current source item and storing
 * the value in the process context under its name; nothing is written to the result.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;

import java.net.URI;

class BindLocalVariableAction extends ActionBase
{
   private final Name name;
   private final VariantExpr expr;

   BindLocalVariableAction(URI source, int line, int column, 
      Name name, VariantExpr expr)
   {
      super(source, line, column);

      this.name = name;
      this.expr = expr;
   }

   public Name getName()
   {
      return TransformationImpl.XSL_VARIABLE;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      // The expression is evaluated on every invoke, so the value reflects the current item; XPath
      // errors become XMLException with the variable name.
      try {
         context.bindLocalVariable(name,
            expr.eval(sourceNode, context));
      }
      catch (XPathException ex) {
         throw new XMLException(
            "XPath error in evaluating value of variable " + name, ex);
      }
   }
}
