/*
 * Carries out apply-imports by passing the current source item and result to applyImports on the
 * process context, which does all the work.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;

import java.net.URI;

class ApplyImportsAction extends ActionBase
{
   ApplyImportsAction(URI source, int line, int column)
   {
      super(source, line, column);
   }

   /**
    * Reports the apply-imports instruction name, which appears in trace output.
    */
   public Name getName()
   {
      return TransformationImpl.XSL_APPLY_IMPORTS;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      context.applyImports(sourceNode, result);
   }
}
