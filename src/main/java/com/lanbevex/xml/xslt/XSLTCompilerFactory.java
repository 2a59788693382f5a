/*
 * Creates XSLTCompiler instances and holds the infoset, document loader and message handler;
 * setInfoset sets the loader and infoset together.
 */
package com.lanbevex.xml.xslt;

import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Infoset;

public interface XSLTCompilerFactory
{
   XSLTCompiler createCompiler();
   void setInfoset(DocumentLoader loader, Infoset infoset);

   Infoset getInfoset();
   
   DocumentLoader getDocumentLoader();
   void setDocumentLoader(DocumentLoader loader);
   MessageHandler getMessageHandler();
   void setMessageHandler(MessageHandler handler);
}
