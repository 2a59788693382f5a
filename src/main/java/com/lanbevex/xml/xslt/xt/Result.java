package com.lanbevex.xml.xslt.xt;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.XMLException;

import java.net.URI;

/**
 * Output target for actions. getElement gives the element under construction, which attributes are
 * set on.
 */
public interface Result
{
   URI getBaseURI();
   ItemConstructor getItemConstructor();

   Element getElement() throws XMLException;
   
   /**
    * send `item' to parent.
    * It should be called only by child
    */
   void send(Item item) throws XMLException;
}
