/*
 * Runs the inherited sequence, but first records the local variable count and restores it in a
 * finally block. Variables bound inside the block are unbound even when an action throws.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;

import java.net.URI;

/**
 * A sequence whose local variables go out of scope when it ends.
 */
class BlockAction extends AppendAction
{
   BlockAction(URI source, int line, int column)
   {
      super(source, line, column);
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      int count = context.getLocalVariableCount();

      try {
         super.invoke(context, sourceNode, result);
      }
      finally {
         context.setLocalVariableCount(count);
      }
   }
}
