/*
 * Gathers the text of type 3 items sent to it and drops every other item, so content run into it
 * can be read back as a string through toString. getElement always throws, so content that tries
 * to add an attribute fails here.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Text;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.Result;

import java.net.URI;

/**
 * Collects the text of the characters sent to it; other items are dropped.
 */
class StringResult implements Result
{
   /**
    * Passed through unchanged to the actions that write into this result.
    */
   private final URI base;
   private final ItemConstructor constructor;
   private final StringBuffer text = new StringBuffer();

   StringResult(URI base, ItemConstructor constructor)
   {
      this.base = base;
      this.constructor = constructor;
   }

   public URI getBaseURI()
   {
      return base;
   }

   public ItemConstructor getItemConstructor()
   {
      return constructor;
   }

   public Element getElement() throws XMLException
   {
      throw new XMLException("No element to add an attribute to in text content.");
   }

   public void send(Item item)
   {
      // Type 3 items are cast to Text; every other type is silently dropped.
      if (item.getType() == 3) {
         text.append(((Text) item).getText());
      }
   }

   public String toString()
   {
      return text.toString();
   }
}
