/*
 * One compiled stylesheet instruction, with a name and a source location, run against a process
 * context, a source item and a result.
 */
package com.lanbevex.xml.xslt.xt;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.SourceLocation;
import com.lanbevex.xml.infoset.XMLException;

public interface Action extends SourceLocation
{
   Name getName();
  
   void invoke(ProcessContext context, Item sourceNode, Result result) throws XMLException;
}
