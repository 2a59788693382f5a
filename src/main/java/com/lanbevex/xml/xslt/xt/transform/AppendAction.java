/*
 * Runs a sequence of actions in the order they were added, each with the same context, source item
 * and result, so their output arrives in that order. When a trace log is present at FINE, each
 * step first logs its name, or just its location if it has no name, and then the XPath of the
 * context item.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.util.Source;
import com.lanbevex.xml.infoset.util.XPath;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class AppendAction extends ActionBase
{
   private List sequence = new ArrayList();

   AppendAction(URI source, int line, int column)
   {
      super(source, line, column);
   }

   /**
    * A sequence has no instruction name of its own.
    */
   public Name getName()
   {
      return null;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      Logger log = context.getTraceLog();

      for (Iterator items = sequence.iterator(); items.hasNext();) {
         Action action = (Action) items.next();

         // Tracing is skipped when the context supplies no log.
         if (log != null) {
            String loc = Source.formatLocation(action);
            Name name = action.getName();
            
            if (log.isLoggable(Level.FINE)) {
               if (name != null) {
                  log.fine(name + " at " + loc);
               }
               else {
                  log.fine("At " + loc);
               }
               log.fine("   Context " + XPath.toXPath(sourceNode, true));
            }
         }

         action.invoke(context, sourceNode, result);
      }
   }

   /**
    * Appends to the end, so the order of calls sets the order in which the actions run.
    */
   void add(Action action)
   {
      sequence.add(action);
   }
}
