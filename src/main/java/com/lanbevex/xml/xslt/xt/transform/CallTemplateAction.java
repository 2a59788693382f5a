/*
 * Runs a named template for the current source node. The parameter map is passed through
 * evalParams with the node and context, and the process context looks up the template by name and
 * writes its output to the same result.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;

import java.net.URI;
import java.util.Map;

/**
 * xsl:call-template with its xsl:with-param expressions.
 */
class CallTemplateAction extends ActionBase
{
   private final Name template;
   /**
    * Maps parameter names to their value expressions; xsl:call-template without xsl:with-param
    * children gets an empty map.
    */
   private final Map params;

   CallTemplateAction(URI source, int line, int column, Name template, Map params)
   {
      super(source, line, column);

      this.template = template;
      this.params = params;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      context.callTemplate(template, sourceNode, evalParams(params, sourceNode, context), result);
   }
}
