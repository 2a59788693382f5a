/*
 * Runs the content into a StringResult and turns the gathered text into one item or message. Kind
 * "comment" is checked first, then a non-null target gives a processing instruction, and anything
 * else becomes a message to the context's handler, which may then end the transformation.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.MessageHandler;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.xpath.StringExpr;

import java.net.URI;

/**
 * xsl:comment, xsl:processing-instruction (target set) and xsl:message (kind "message"): the
 * content's text becomes a comment, a processing instruction or a message.
 */
class TextItemAction extends ActionBase
{
   /**
    * Only compared with "comment"; every other kind is told apart by target alone.
    */
   private final String kind;
   private final StringExpr target;
   /**
    * Read only in the message branch.
    */
   private final boolean terminate;
   private final Action content;

   TextItemAction(URI source, int line, int column, String kind, StringExpr target,
      boolean terminate, Action content)
   {
      super(source, line, column);

      this.kind = kind;
      this.target = target;
      this.terminate = terminate;
      this.content = content;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      ItemConstructor iconst = result.getItemConstructor();
      // Shares the base URI and item constructor so the content builds its items as it would for
      // the outer result.
      StringResult text = new StringResult(result.getBaseURI(), iconst);
      content.invoke(context, sourceNode, text);

      if (kind.equals("comment")) {
         result.send(iconst.createComment(text.toString()));
      }
      else if (target != null) {
         // The target is evaluated for each call and becomes a name with no namespace.
         result.send(iconst.createProcessingInstruction(
            new Name(null, target.eval(sourceNode, context)), text.toString()));
      }
      else {
         MessageHandler handler = context.getMessageHandler();
         // Without a handler the message is dropped, but a terminating message still throws.
         if (handler != null) {
            handler.onMessage(text.toString());
         }
         if (terminate) {
            // In ProcessContextImpl.run this error is passed to the handler's onError and then
            // rethrown.
            throw new XMLException("Transformation terminated by xsl:message: " + text);
         }
      }
   }
}
