package com.lanbevex.xml.xslt.xt;

import com.lanbevex.xml.infoset.DestinationSource;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.MessageHandler;

import java.util.Iterator;
import java.util.Map;

/**
 * What actions see while a transformation runs. Parameter maps go from Name to Variant.
 */
public interface ProcessContext extends ExprContext
{
   DestinationSource getDestinationSource();
   MessageHandler getMessageHandler();

   /**
    * The value passed for a parameter of the running template, or null.
    */
   Variant getParam(Name name);
   void bindLocalVariable(Name name, Variant value);
   int getLocalVariableCount();

   /**
    * Unbinds the local variables bound after the count was taken.
    */
   void setLocalVariableCount(int count);

   /**
    * Makes each node in turn the current node: runs action when it is not null, else the best
    * template rule of mode, passing params (may be null).
    */
   void process(Iterator nodes, Name mode, Map params, Action action, Result result)
      throws XMLException;
   void applyImports(Item node, Result result) throws XMLException;
   void callTemplate(Name name, Item node, Map params, Result result) throws XMLException;

   /**
    * Runs content into a new result tree fragment.
    */
   Variant makeTree(Action content, Item node) throws XMLException;
}
