/*
 * Compiles a stylesheet element into a Transformation and reports its version, its vendor and the
 * versions it targets. It holds the document loader, infoset and message handler, and setInfoset
 * sets the loader and infoset together.
 */
package com.lanbevex.xml.xslt;

import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.XMLException;

import java.util.Iterator;

public interface XSLTCompiler
{
   Iterator getTargetVersions();
   String getVersion();
   String getVendor();
   
   void setInfoset(DocumentLoader loader, Infoset infoset);
   Transformation compile(Element stylesheet) throws XMLException;
   
   Infoset getInfoset();

   DocumentLoader getDocumentLoader();
   void setDocumentLoader(DocumentLoader loader);
   MessageHandler getMessageHandler();
   void setMessageHandler(MessageHandler handler);
}
