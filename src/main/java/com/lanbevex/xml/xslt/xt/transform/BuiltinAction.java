/*
 * Handles a source item in a fixed way chosen by its type code. Parent items have their children
 * processed in the same mode, attribute and namespace items send text, type 3 items are sent as
 * copies, and any other type produces nothing.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.Namespace;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.util.ItemProperties;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;

import java.net.URI;

class BuiltinAction extends ActionBase
{
   /**
    * Mode used for processing children; null when the object is built with the constructor that
    * takes only a location.
    */
   final Name modeName;

   BuiltinAction(URI source, int line, int column, Name modeName)
   {
      super(source, line, column);

      this.modeName = modeName;
   }

   BuiltinAction(URI source, int line, int column)
   {
      super(source, line, column);

      this.modeName = null;
   }

   public Name getName()
   {
      return null;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {

      switch (sourceNode.getType()) {
         // parent items: process their children
         case 0:
         case 1:
            {
               // Passes modeName so the children stay in the same mode, with the other two
               // arguments null.
               context.process(
                 ((Parent) sourceNode).getChildren(), modeName, null, null, result);
            }
            break;

         // attribute: send its normalized text
         case 2:
            {
               result.send(
                  result.getItemConstructor().createCharacters(
                     ((Attribute) sourceNode).getNormalizedText()));
            }
            break;

         case 3:
            // The copy is made with the result's own item constructor before it is sent.
            result.send(
               ItemProperties.copyOf(result.getItemConstructor(), sourceNode, false));
            break;

         // namespace: send its namespace name
         case 8:
            result.send(
               result.getItemConstructor().createCharacters(
                  ((Namespace) sourceNode).getNamespaceName().toString()));
            break;

         // Any other type code is ignored.
         default:
            break;
      }
   }
}
