/*
 * Holds two parallel lists, tests and actions. On invoke it walks the tests in order, runs the
 * action at the index of the first test that holds, and returns at once. If no test holds, nothing
 * is sent.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;

import java.net.URI;
import java.util.List;

/**
 * xsl:if and xsl:choose: runs the action of the first test that is true; a null test (otherwise)
 * always is.
 */
class ChooseAction extends ActionBase
{
   /**
    * Same length as actions, and entry i guards actions entry i. The compiler passes one test for
    * xsl:if, and one per xsl:when or xsl:otherwise, in document order, for xsl:choose.
    */
   private final List tests;
   private final List actions;

   ChooseAction(URI source, int line, int column, List tests, List actions)
   {
      super(source, line, column);

      this.tests = tests;
      this.actions = actions;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      for (int i = 0; i < tests.size(); i++) {
         VariantExpr test = (VariantExpr) tests.get(i);
         // The null check comes first, so an otherwise entry is never evaluated and always matches
         // once reached.
         if (test == null || test.eval(sourceNode, context).convertToBoolean()) {
            ((Action) actions.get(i)).invoke(context, sourceNode, result);
            return;
         }
      }
   }
}
