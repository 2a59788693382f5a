/*
 * Builds CompilerImpl instances from three settings held here: an infoset, a document loader and a
 * message handler. The constructor fills them with the default infoset, a new SAX loader and a
 * handler that writes to the package logger, and the setters replace them. createCompiler passes
 * on whatever values the fields hold at the moment it is called.
 */
package com.lanbevex.xml.xslt.xt;

import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.InfosetFactory;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.xslt.MessageHandler;
import com.lanbevex.xml.xslt.XSLTCompiler;
import com.lanbevex.xml.xslt.XSLTCompilerFactory;
import com.lanbevex.xml.xslt.xt.transform.CompilerImpl;

import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Default setup uses the default infoset, a SAX document loader, and a handler that writes to the
 * "com.lanbevex.xml.xslt.xt" logger.
 */
public class XTCompilerFactory implements XSLTCompilerFactory
{
   Logger log = Logger.getLogger("com.lanbevex.xml.xslt.xt");
   
   Infoset infoset;
   DocumentLoader documentLoader;
   MessageHandler msgHandler;

   /**
    * Sends errors to SEVERE and messages to INFO on the factory's logger; the context item is not
    * used.
    */
   class LogMessageHandler implements MessageHandler
   {
      public void onError(String message, Item context)
      {
         log.severe(message);
      }

      public void onMessage(String message)
      {
         log.info(message);
      }
   }
   
   public XTCompilerFactory()
   {
      infoset = InfosetFactory.getDefaultInfoset();
      // Set before the loader is built, so that a failure while building it can be reported
      // through this handler.
      msgHandler = new LogMessageHandler();
      try {
         documentLoader = new SAXDocumentLoader();
      }
      catch (ParserConfigurationException ex) {
         msgHandler.onError(ex.getMessage(), null); 
      }
      catch (SAXException ex) {
         msgHandler.onError(ex.getMessage(), null);
      }
   }

   public XSLTCompiler createCompiler()
   {
      return new CompilerImpl(infoset, documentLoader, msgHandler);
   }

   public DocumentLoader getDocumentLoader()
   {
      return documentLoader;
   }

   public Infoset getInfoset()
   {
      return infoset;
   }

   public MessageHandler getMessageHandler()
   {
      return msgHandler;
   }

   public void setDocumentLoader(DocumentLoader loader)
   {
      documentLoader = loader;
   }

   public void setInfoset(DocumentLoader docLoader, Infoset infoset)
   {
      this.documentLoader = docLoader;
      this.infoset = infoset;
   }

   public void setMessageHandler(MessageHandler handler)
   {
      this.msgHandler = handler;
   }
}
