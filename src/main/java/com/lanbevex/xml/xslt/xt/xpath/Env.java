/*
 * Lets jaxen evaluate an XPath expression in XSLT terms, with one object serving as its variable,
 * function and namespace context. newContext wraps a node with the position and size of the
 * ExprContext. Variables are looked up as locals, then as globals. Any namespaced function and the
 * unprefixed names in XSLT_FUNCTIONS resolve to Call, which implements them against the
 * ExprContext and converts extension results to XPath values. Other functions come from jaxen's
 * standard library. The ids of generate-id are shared by every instance through a static weak map.
 */
package com.lanbevex.xml.xslt.xt.xpath;

import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.util.ItemProperties;
import com.lanbevex.xml.xslt.xt.ExprContext;
import com.lanbevex.xml.xslt.xt.ExtensionContext;
import com.lanbevex.xml.xslt.xt.KeyValues;
import com.lanbevex.xml.xslt.xt.Variant;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jaxen.Context;
import org.jaxen.ContextSupport;
import org.jaxen.Function;
import org.jaxen.FunctionCallException;
import org.jaxen.FunctionContext;
import org.jaxen.NamespaceContext;
import org.jaxen.UnresolvableException;
import org.jaxen.VariableContext;
import org.jaxen.XPathFunctionContext;
import org.jaxen.function.StringFunction;

/**
 * One evaluation's view for jaxen: the stylesheet element's prefixes, the variables of the
 * ExprContext, and the XSLT and extension functions; current is the node of current().
 */
class Env implements VariableContext, FunctionContext, NamespaceContext
{
   /**
    * Only these unprefixed names are handled here; every other unprefixed name goes to jaxen's
    * core functions.
    */
   private static final List XSLT_FUNCTIONS = Arrays.asList(new String[] {
      "current", "document", "key", "system-property", "function-available", "generate-id" });

   /**
    * The ids that generate-id() gave, by node.
    */
   private static final Map IDS = new WeakHashMap();
   /**
    * Counter shared by all instances and incremented under the IDS lock; ids run "id1", "id2" and
    * onward, and a number is never reused.
    */
   private static int lastId;

   /**
    * Its namespace scope resolves prefixes and QName arguments, and its base URI resolves string
    * arguments of document().
    */
   private final Element where;
   private final ExprContext context;
   /**
    * The node that current() returns, through the context's getCurrent.
    */
   private final Item current;

   Env(Element where, ExprContext context, Item current)
   {
      this.where = where;
      this.context = context;
      this.current = current;
   }

   Context newContext(Item node)
   {
      Context c = new Context(new ContextSupport(this, this, this, InfosetNavigator.INSTANCE));
      List nodes = new ArrayList();
      nodes.add(node);
      c.setNodeSet(nodes);
      // A position or size of 0 from the context becomes 1, so a lone node still has position and
      // size 1.
      c.setPosition(Math.max(1, context.getPosition()));
      c.setSize(Math.max(1, context.getLastPosition()));
      return c;
   }

   public String translateNamespacePrefixToUri(String prefix)
   {
      URI ns = where.getNamespaceScope().getNamespace(prefix);
      // An unbound prefix and the no-namespace value both give null.
      return ns == null || ns == Name.NO_NAMESPACE ? null : ns.toString();
   }

   public Object getVariableValue(String uri, String prefix, String localName)
      throws UnresolvableException
   {
      Name name = new Name(uri == null ? null : URI.create(uri), localName);
      try {
         // Locals are tried first, so a local shadows a global with the same name.
         Variant v = context.getLocalVariableValue(name);
         if (v == null) {
            v = context.getGlobalVariableValue(name);
         }
         if (v != null) {
            return v.convertToObject();
         }
      }
      catch (XMLException ex) {
         // An error raised during the lookup, such as a global that depends on itself, surfaces as
         // an unresolvable variable with the same message.
         throw new UnresolvableException(ex.getMessage());
      }
      throw new UnresolvableException("Variable $" + name + " is not defined.");
   }

   public Function getFunction(String uri, String prefix, String localName)
      throws UnresolvableException
   {
      // Any namespace means an extension function, and one with no extension context fails at
      // lookup.
      if (uri != null && uri.length() > 0) {
         ExtensionContext ext = context.getExtensionContext(URI.create(uri));
         if (ext == null) {
            throw new UnresolvableException("No extension functions in namespace " + uri);
         }
         return new Call(localName, ext);
      }
      if (XSLT_FUNCTIONS.contains(localName)) {
         return new Call(localName, null);
      }
      return XPathFunctionContext.getInstance().getFunction(uri, prefix, localName);
   }

   private Name expand(Object qname) throws XMLException
   {
      return where.getNamespaceScope().expandName(
         str(qname), false);
   }

   /**
    * An XSLT function by name, or an extension function when ext is set.
    */
   private class Call implements Function
   {
      private final String name;
      private final ExtensionContext ext;

      Call(String name, ExtensionContext ext)
      {
         this.name = name;
         this.ext = ext;
      }

      public Object call(Context c, List args) throws FunctionCallException
      {
         try {
            // newContext puts exactly one node in the set, so this is the context node.
            Item node = (Item) c.getNodeSet().get(0);
            Object arg = args.isEmpty() ? null : args.get(0);

            if (ext != null) {
               // Arguments go to the extension unconverted, and the result is mapped to an XPath
               // type by toXPath.
               return toXPath(ext.call(name, node, args.toArray()));
            }
            else if (name.equals("current")) {
               return Collections.singletonList(context.getCurrent(current));
            }
            else if (name.equals("generate-id")) {
               // With a node-set argument the first node is used, and an empty set gives "".
               if (arg instanceof List) {
                  node = ((List) arg).isEmpty() ? null : (Item) ((List) arg).get(0);
               }
               synchronized (IDS) {
                  // A node keeps the same id for as long as it is reachable; the weak keys let
                  // unreachable nodes drop out.
                  if (node != null && !IDS.containsKey(node)) {
                     IDS.put(node, "id" + ++lastId);
                  }
                  return node == null ? "" : IDS.get(node);
               }
            }
            else if (name.equals("system-property")) {
               Variant v = context.getSystemProperty(expand(arg));
               // A null property becomes the empty string.
               return v == null ? "" : v.convertToObject();
            }
            else if (name.equals("function-available")) {
               Name fn = expand(arg);
               // A namespaced name asks its extension context; an unprefixed name is available
               // when getFunction resolves it.
               if (fn.getNamespaceName() != Name.NO_NAMESPACE) {
                  ExtensionContext e = context.getExtensionContext(fn.getNamespaceName());
                  return Boolean.valueOf(e != null && e.available(fn.getLocalName()));
               }
               try {
                  getFunction(null, null, fn.getLocalName());
                  return Boolean.TRUE;
               }
               catch (UnresolvableException ex) {
                  return Boolean.FALSE;
               }
            }
            else if (name.equals("key")) {
               // Uses the key table of the context node's document. A node-set second argument is
               // looked up once per node's string value, and the matches are merged without
               // duplicates and sorted into document order.
               KeyValues kv = context.getKeyValuesTable(expand(arg), node);
               List result = new ArrayList();
               Object value = args.get(1);
               List values = value instanceof List ? (List) value : Collections.singletonList(value);
               for (Iterator i = values.iterator(); i.hasNext();) {
                  addAll(result, kv.get(str(i.next())));
               }
               Collections.sort(result, XPathExpr.DOCUMENT_ORDER);
               return result;
            }
            else {
               // document(): strings resolve against the stylesheet, nodes against their document,
               // both against the first node of a second argument; "" is the stylesheet itself
               List result = new ArrayList();
               // The first argument is either a node-set or a single value treated as one URI.
               List uris = arg instanceof List ? (List) arg : Collections.singletonList(arg);
               Object second = args.size() > 1 ? args.get(1) : null;
               for (Iterator i = uris.iterator(); i.hasNext();) {
                  Object u = i.next();
                  // The base is taken from the first node of a non-empty second argument, else
                  // from the URI's own node, else from the stylesheet element.
                  URI base = ItemProperties.findBaseURI(second instanceof List && !((List) second).isEmpty()
                     ? (Item) ((List) second).get(0) : u instanceof Item ? (Item) u : where);
                  URI uri = URI.create(str(u));
                  // A relative reference resolves against the base, so "data.xml" with base
                  // "file:/a/b.xsl" gives "file:/a/data.xml"; without a base the URI is used as
                  // written.
                  addAll(result, context.getDocument(base == null ? uri
                     : str(u).length() == 0 ? base : base.resolve(uri), null));
               }
               return result;
            }
         }
         catch (XMLException ex) {
            // The message is prefixed with the function's name.
            throw new FunctionCallException(name + "(): " + ex.getMessage(), ex);
         }
      }
   }

   private static void addAll(List result, Iterator items)
   {
      // Skips a null iterator and any item already present, comparing by equals.
      while (items != null && items.hasNext()) {
         Object item = items.next();
         if (!result.contains(item)) {
            result.add(item);
         }
      }
   }

   private static String str(Object value)
   {
      // Converts with XPath string() rules, so a node-set gives the string value of its first
      // node.
      return StringFunction.evaluate(value, InfosetNavigator.INSTANCE);
   }

   private static Object toXPath(Object value)
   {
      // Numbers become Double and a single Item becomes a one-node list. Booleans, strings and
      // lists pass unchanged, and anything else, null included, becomes its String.valueOf text.
      if (value instanceof Number) {
         return Double.valueOf(((Number) value).doubleValue());
      }
      if (value instanceof Item) {
         return Collections.singletonList(value);
      }
      return value instanceof Boolean || value instanceof String || value instanceof List
         ? value : String.valueOf(value);
   }
}
