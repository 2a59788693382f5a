/*
 * Holds the settings for one run of a transformation: a tracing logger, parameter values keyed by
 * Name, the primary result URI, the document loader and the message handler, each with a getter
 * and a setter.
 */
package com.lanbevex.xml.xslt;

import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Name;

import java.net.URI;
import java.util.logging.Logger;

public interface ExecutionContext
{
   void setTracingLog(Logger log);
   Logger getTracingLog();
   
   Object getParameter(Name name);
   void setParameter(Name name, Object value);
   
   void setPrimaryResultURI(URI resultURI);
   URI getPrimaryResultURI();
   
   DocumentLoader getDocumentLoader();
   void setDocumentLoader(DocumentLoader loader);
   MessageHandler getMessageHandler();
   void setMessageHandler(MessageHandler handler);
}
