/*
 * Evaluates one string expression for the current source node and sends the text as a single
 * characters item made by the result's own item constructor.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.xpath.StringExpr;

import java.net.URI;

/**
 * Literal text, xsl:text and xsl:value-of: sends the text unless it is empty.
 */
class CharactersAction extends ActionBase
{
   private final StringExpr text;

   CharactersAction(URI source, int line, int column, StringExpr text)
   {
      super(source, line, column);

      this.text = text;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      String s = text.eval(sourceNode, context);

      // Skipping empty text means an xsl:value-of that yields "" adds no item at all, not an empty
      // characters item.
      if (s.length() > 0) {
         result.send(result.getItemConstructor().createCharacters(s));
      }
   }
}
