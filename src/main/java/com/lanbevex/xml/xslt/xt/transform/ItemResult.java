package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.Result;

import java.net.URI;

/**
 * Sends items on to a destination. An element start is held back until its next item, so that
 * attributes and namespace bindings can still be added to it.
 */
class ItemResult implements Result
{
   private final ItemDestination dest;
   private final ItemConstructor constructor;
   private final URI base;
   private Element pending;

   ItemResult(ItemDestination dest, ItemConstructor constructor, URI base)
   {
      this.dest = dest;
      this.constructor = constructor;
      this.base = base;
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
      if (pending == null) {
         throw new XMLException("An attribute must come before the content of its element.");
      }
      return pending;
   }

   public void send(Item item) throws XMLException
   {
      if (pending != null) {
         dest.send(pending);
         pending = null;
      }
      if (item.getType() == 1) {
         pending = (Element) item;
      }
      else {
         dest.send(item);
      }
   }
}
