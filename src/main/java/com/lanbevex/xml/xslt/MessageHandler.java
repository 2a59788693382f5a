/*
 * Receives plain messages, and errors with a context item that may be null.
 */
package com.lanbevex.xml.xslt;

import com.lanbevex.xml.infoset.Item;

public interface MessageHandler 
{
   public void onMessage(String message);
   public void onError(String message, Item context);
}
