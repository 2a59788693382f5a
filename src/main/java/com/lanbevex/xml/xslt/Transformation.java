/*
 * A compiled stylesheet. apply runs it on a source document with an execution context and writes
 * to a destination, and it may throw XMLException. It also carries a loader and a message handler.
 */
package com.lanbevex.xml.xslt;

import com.lanbevex.xml.infoset.DestinationSource;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.XMLException;

public interface Transformation
{
   ExecutionContext createExecutionContext();
   
   void apply(ExecutionContext context, Document source, DestinationSource result) throws XMLException;

   DocumentLoader getDocumentLoader();
   void setDocumentLoader(DocumentLoader loader);
   MessageHandler getMessageHandler();
   void setMessageHandler(MessageHandler handler);
}
