/*
 * Holds the compiled stylesheet tables that ProcessContextImpl reads directly: rules, named
 * templates, globals, keys and the output method. createExecutionContext makes a fresh context
 * from the current loader and handler, and apply runs such a context on a source document and
 * destination. A context copies the loader and handler when it is created, so later setters here
 * do not reach it.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.DestinationSource;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.ExecutionContext;
import com.lanbevex.xml.xslt.MessageHandler;
import com.lanbevex.xml.xslt.Transformation;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A compiled stylesheet: template rules, named templates, global variables and parameters, keys
 * and the output method.
 */
public class TransformationImpl implements Transformation
{
   /**
    * Also used by ProcessContextImpl to select the names that system-property answers.
    */
   static final URI XSL_NS = URI.create("http://www.w3.org/1999/XSL/Transform");
   static final Name XSL_APPLY_IMPORTS = new Name(XSL_NS, "apply-imports");
   static final Name XSL_ATTRIBUTE = new Name(XSL_NS, "attribute");
   static final Name XSL_PARAM = new Name(XSL_NS, "param");
   static final Name XSL_VARIABLE = new Name(XSL_NS, "variable");

   /**
    * Rules best first.
    */
   final List rules = new ArrayList();
   /**
    * Name to Rule.
    */
   final Map named = new HashMap();
   /**
    * Name to Global.
    */
   final Map globals = new HashMap();
   /**
    * Name to List of Object[] { MatchPattern, VariantExpr use }.
    */
   final Map keys = new HashMap();
   /**
    * When null, run leaves the destination's output type unchanged.
    */
   Name outputMethod;
   private DocumentLoader loader;
   private MessageHandler handler;

   /**
    * A top-level xsl:variable or xsl:param.
    */
   static class Global
   {
      /**
       * Evaluated once per run, with the source document as the context node.
       */
      final VariantExpr expr;
      /**
       * When true, a value set with setParameter on the execution context replaces expr.
       */
      final boolean param;
      final int prec;

      Global(VariantExpr expr, boolean param, int prec)
      {
         this.expr = expr;
         this.param = param;
         this.prec = prec;
      }
   }

   TransformationImpl(DocumentLoader loader, MessageHandler handler)
   {
      this.loader = loader;
      this.handler = handler;
   }

   public ExecutionContext createExecutionContext()
   {
      // Each context has its own caches of globals, documents and key tables.
      return new ProcessContextImpl(this, loader, handler);
   }

   /**
    * The context must have come from createExecutionContext; the run uses the tables of the
    * transformation that created it.
    */
   public void apply(ExecutionContext context, Document source, DestinationSource result)
      throws XMLException
   {
      ((ProcessContextImpl) context).run(source, result);
   }

   public DocumentLoader getDocumentLoader()
   {
      return loader;
   }

   public void setDocumentLoader(DocumentLoader loader)
   {
      this.loader = loader;
   }

   public MessageHandler getMessageHandler()
   {
      return handler;
   }

   public void setMessageHandler(MessageHandler handler)
   {
      this.handler = handler;
   }
}
