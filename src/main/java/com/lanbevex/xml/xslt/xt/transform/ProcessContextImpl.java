/*
 * Holds the mutable state of one transformation run, serving both as the execution context the
 * caller configures and as the process context actions call back into. run opens a document on the
 * destination and hands the source to process, which sets position and last for each node and runs
 * either the given action or the first rule findRule returns. invoke opens a frame on the locals
 * stack and, in a finally block, restores locals, params and the current rule, so nested calls see
 * only their own bindings. Global values, loaded documents and key tables are computed on first
 * use and cached; run clears globals and key tables, while documents and parameters persist across
 * runs.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.DestinationSource;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.util.DocumentDestination;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xslt.ExecutionContext;
import com.lanbevex.xml.xslt.MessageHandler;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ExtensionContext;
import com.lanbevex.xml.xslt.xt.KeyValues;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.Variant;
import com.lanbevex.xml.xslt.xt.xpath.InfosetNavigator;
import com.lanbevex.xml.xslt.xt.xpath.MatchPattern;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;
import com.lanbevex.xml.xslt.xt.xpath.VariantImpl;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The state of one run of a transformation, and the execution context it is set up through.
 * Local variables are a stack of names and values; those below frame belong to callers.
 */
class ProcessContextImpl implements ProcessContext, ExecutionContext
{
   private final TransformationImpl t;
   private DocumentLoader loader;
   private MessageHandler handler;
   private Logger traceLog;
   private URI resultURI;
   /**
    * Values given through setParameter; they replace the expressions of global params and are kept
    * across runs.
    */
   private final Map parameters = new HashMap();

   private DestinationSource dest;
   private Document source;
   /**
    * Alternating name and value entries; frame is the index of the first entry belonging to the
    * running rule.
    */
   private final List locals = new ArrayList();
   private int frame;
   private Map params;
   private Rule rule;
   /**
    * One-based context position and size of the node list being processed.
    */
   private int position;
   private int last;
   private final Map globalValues = new HashMap();
   /**
    * Names of globals being computed, used to detect a variable that depends on itself.
    */
   private final Set evaluating = new HashSet();
   /**
    * Loaded documents by URI, kept for the life of this context.
    */
   private final Map documents = new HashMap();
   /**
    * Index tables keyed by the pair of key name and document root, each mapping a string to its
    * nodes.
    */
   private final Map keyTables = new HashMap();

   ProcessContextImpl(TransformationImpl t, DocumentLoader loader, MessageHandler handler)
   {
      this.t = t;
      this.loader = loader;
      this.handler = handler;
   }

   void run(Document source, DestinationSource dest) throws XMLException
   {
      this.source = source;
      this.dest = dest;
      // Values computed against an earlier source document must not be reused for this one.
      globalValues.clear();
      keyTables.clear();
      try {
         ItemConstructor iconst = dest.createItemConstructor();
         if (t.outputMethod != null) {
            dest.setOutputType(t.outputMethod);
         }
         Result result = new ItemResult(dest, iconst, resultURI);
         result.send(iconst.createDocument(resultURI));
         // The source is processed as a one-node list with no mode, params or action, so template
         // rules are looked up for it.
         process(Collections.singletonList(source).iterator(), null, null, null, result);
         result.send(iconst.createDocumentEnd());
      }
      catch (XMLException ex) {
         // The handler hears of the error before it is rethrown to the caller.
         if (handler != null) {
            handler.onError(ex.getMessage(), null);
         }
         throw ex;
      }
   }

   public void process(Iterator nodes, Name mode, Map params, Action action, Result result)
      throws XMLException
   {
      // The nodes are copied first so that last is known before the first node is processed.
      List list = new ArrayList();
      while (nodes.hasNext()) {
         list.add(nodes.next());
      }

      // Saved and restored in finally so that a nested process call from an action leaves the
      // caller's position and size intact.
      int savedPosition = position;
      int savedLast = last;
      try {
         last = list.size();
         for (position = 1; position <= last; position++) {
            Item node = (Item) list.get(position - 1);
            if (action != null) {
               action.invoke(this, node, result);
            }
            else {
               // Bounds 0 and Integer.MAX_VALUE admit rules of every precedence; a null result
               // selects the built-in rule in invoke.
               invoke(findRule(mode, node, 0, Integer.MAX_VALUE), mode, node, params, result);
            }
         }
      }
      finally {
         position = savedPosition;
         last = savedLast;
      }
   }

   private Rule findRule(Name mode, Item node, int low, int high) throws XMLException
   {
      // Returns the first rule that fits, so the list order alone decides which of several
      // matching rules runs.
      for (Iterator i = t.rules.iterator(); i.hasNext();) {
         Rule r = (Rule) i.next();
         // A null mode matches only rules with a null mode.
         if ((mode == null ? r.mode == null : mode.equals(r.mode)) && r.prec >= low
            && r.prec < high && r.pattern.matches(node, this)) {
            return r;
         }
      }
      return null;
   }

   /**
    * Runs a rule in a new frame of local variables; without a rule, the built-in rule.
    */
   private void invoke(Rule r, Name mode, Item node, Map params, Result result)
      throws XMLException
   {
      if (r == null) {
         new BuiltinAction(null, -1, -1, mode).invoke(this, node, result);
         return;
      }

      int savedFrame = frame;
      int count = locals.size();
      Map savedParams = this.params;
      Rule savedRule = rule;
      try {
         // Setting frame to the current stack size hides the caller's locals from
         // getLocalVariableValue.
         frame = count;
         this.params = params;
         // A rule without a pattern leaves the current rule as the caller's, so xsl:apply-imports
         // inside it refers to the enclosing template rule.
         if (r.pattern != null) {
            rule = r;
         }
         r.action.invoke(this, node, result);
      }
      finally {
         // Drops every binding made while the rule ran.
         setLocalVariableCount(count);
         frame = savedFrame;
         this.params = savedParams;
         rule = savedRule;
      }
   }

   public void applyImports(Item node, Result result) throws XMLException
   {
      // rule is null at the top level and during template calls that began outside any template
      // rule.
      if (rule == null) {
         throw new XMLException("xsl:apply-imports is used outside a template rule.");
      }
      // Searches precedences from rule.low up to but excluding rule.prec, the rules of stylesheets
      // imported by the current one; with prec 5 and low 2 that is 2 to 4. Parameters are not
      // passed on.
      invoke(findRule(rule.mode, node, rule.low, rule.prec), rule.mode, node, null, result);
   }

   public void callTemplate(Name name, Item node, Map params, Result result) throws XMLException
   {
      Rule r = (Rule) t.named.get(name);
      if (r == null) {
         throw new XMLException("No template is named " + name + ".");
      }
      // Named templates run with no mode.
      invoke(r, null, node, params, result);
   }

   public Variant makeTree(Action content, Item node) throws XMLException
   {
      // The fragment is built in its own document, with this context, so the content still sees
      // the current variables and parameters.
      DocumentDestination tree = new DocumentDestination();
      ItemConstructor iconst = tree.createItemConstructor();
      Result result = new ItemResult(tree, iconst, resultURI);
      result.send(iconst.createDocument(resultURI));
      content.invoke(this, node, result);
      result.send(iconst.createDocumentEnd());
      // The result is a single fragment node wrapping the built document.
      return new VariantImpl(Collections.singletonList(InfosetNavigator.fragment(tree.getDocument())));
   }

   public DestinationSource getDestinationSource()
   {
      return dest;
   }

   public Variant getParam(Name name)
   {
      // Only the params passed to the running rule are visible.
      return params == null ? null : (Variant) params.get(name);
   }

   public void bindLocalVariable(Name name, Variant value)
   {
      // Two entries per binding, so counts are always even.
      locals.add(name);
      locals.add(value);
   }

   public int getLocalVariableCount()
   {
      return locals.size();
   }

   public void setLocalVariableCount(int count)
   {
      while (locals.size() > count) {
         locals.remove(locals.size() - 1);
      }
   }

   public int getPosition()
   {
      return position;
   }

   public int getLastPosition()
   {
      return last;
   }

   public Variant getLocalVariableValue(Name var)
   {
      // Searches from the newest name back to frame, so an inner binding shadows an outer one:
      // with entries a, 1, b, 2, a, 3 and frame 0, $a is 3.
      for (int i = locals.size() - 2; i >= frame; i -= 2) {
         if (locals.get(i).equals(var)) {
            return (Variant) locals.get(i + 1);
         }
      }
      return null;
   }

   /**
    * Evaluated on first use, with the source document as current node; a parameter set on the
    * execution context gives a string value.
    */
   public Variant getGlobalVariableValue(Name var) throws XPathException
   {
      Variant value = (Variant) globalValues.get(var);
      TransformationImpl.Global global = (TransformationImpl.Global) t.globals.get(var);

      // A cached value is returned, and an undeclared name gives null.
      if (value != null || global == null) {
         return value;
      }
      // An externally set param value is used as is when it is a Variant and otherwise as its
      // toString text.
      if (global.param && parameters.get(var) != null) {
         Object v = parameters.get(var);
         value = v instanceof Variant ? (Variant) v : new VariantImpl(v.toString());
      }
      else {
         // add returns false when var is already being computed further up the call chain.
         if (!evaluating.add(var)) {
            throw new XPathException("The value of $" + var + " depends on itself.");
         }
         int savedFrame = frame;
         int savedPosition = position;
         int savedLast = last;
         try {
            // Setting frame to the stack size hides every local variable from the global's
            // expression, and position and size become 1.
            frame = locals.size();
            position = last = 1;
            value = global.expr.eval(source, this);
         }
         finally {
            evaluating.remove(var);
            frame = savedFrame;
            position = savedPosition;
            last = savedLast;
         }
      }
      // Reached only on success, so a failed evaluation is not cached.
      globalValues.put(var, value);
      return value;
   }

   public ExtensionContext getExtensionContext(URI uri)
   {
      // A java: URI gives an extension context for its scheme-specific part; any other scheme
      // gives null.
      return "java".equals(uri.getScheme())
         ? new JavaExtensionContext(uri.getSchemeSpecificPart()) : null;
   }

   public Variant getSystemProperty(Name name)
   {
      // Only names in the XSL namespace are answered; an unknown local name in it gives the empty
      // string.
      if (!name.getNamespaceName().equals(TransformationImpl.XSL_NS)) {
         return null;
      }
      String local = name.getLocalName();
      return new VariantImpl(local.equals("version") ? "1.0" : local.equals("vendor") ? "Lanbevex"
         : local.equals("vendor-url") ? "urn:lanbevex" : "");
   }

   public Item getCurrent(Item node)
   {
      return node;
   }

   public Iterator getDocument(URI uri, String method) throws XPathException
   {
      // A URI is loaded once per context, so repeated document() calls return the same Document;
      // method is not used.
      Document doc = (Document) documents.get(uri);

      if (doc == null) {
         try {
            doc = loader.load(uri);
         }
         catch (IOException ex) {
            throw new XPathException("Cannot read " + uri + ": " + ex.getMessage(), ex);
         }
         catch (XMLException ex) {
            throw new XPathException("Cannot load " + uri + ": " + ex.getMessage(), ex);
         }
         documents.put(uri, doc);
      }
      return Collections.singletonList(doc).iterator();
   }

   public Item getTree(Variant tree)
   {
      return tree.getBaseNode();
   }

   public Logger getTraceLog()
   {
      return traceLog;
   }

   /**
    * Indexes the node's document for the key on first use: each node that a pattern of the key
    * matches, under the string value of each result of its use expression.
    */
   public KeyValues getKeyValuesTable(Name name, Item node) throws XPathException
   {
      List defs = (List) t.keys.get(name);
      if (defs == null) {
         throw new XPathException("No key is named " + name + ".");
      }
      Item root = node;
      // Climbs to the root so that every node of one document shares one table.
      while (root.getOrigin() != null) {
         root = root.getOrigin();
      }

      // A list compares by its elements, so an equal name and the same root find the cached table.
      List id = Arrays.asList(new Object[] { name, root });
      Map table = (Map) keyTables.get(id);
      if (table == null) {
         table = new HashMap();
         keyTables.put(id, table);
         index(root, defs, table);
      }
      final Map values = table;
      return new KeyValues()
      {
         public Iterator get(String value)
         {
            List nodes = (List) values.get(value);
            // An unknown value gives an empty iterator, never null.
            return nodes == null ? Collections.EMPTY_LIST.iterator() : nodes.iterator();
         }
      };
   }

   /**
    * Walks the tree from node: the node itself against every definition, then the attributes of an
    * element, then its children.
    */
   private void index(Item node, List defs, Map table) throws XPathException
   {
      for (Iterator i = defs.iterator(); i.hasNext();) {
         Object[] def = (Object[]) i.next();
         if (((MatchPattern) def[0]).matches(node, this)) {
            Variant v = ((VariantExpr) def[1]).eval(node, this);
            // A node-set use value indexes the node once per node in the set under that node's
            // string value; any other value indexes it once under its string conversion.
            Iterator values = v.isNodeSet()
               ? v.convertToNodeSet() : Collections.singletonList(v.convertToString()).iterator();
            while (values.hasNext()) {
               Object value = values.next();
               String s = value instanceof Item
                  ? InfosetNavigator.stringValue((Item) value) : (String) value;
               List nodes = (List) table.get(s);
               if (nodes == null) {
                  table.put(s, nodes = new ArrayList());
               }
               // Stops a node from being listed twice when several use values or definitions give
               // it the same string.
               if (!nodes.contains(node)) {
                  nodes.add(node);
               }
            }
         }
      }
      Iterator more = node.getType() == 1 ? ((Element) node).getAttributes() : null;
      while (more != null && more.hasNext()) {
         index((Item) more.next(), defs, table);
      }
      more = node instanceof Parent ? ((Parent) node).getChildren() : null;
      while (more != null && more.hasNext()) {
         index((Item) more.next(), defs, table);
      }
   }

   public void setTracingLog(Logger log)
   {
      traceLog = log;
   }

   public Logger getTracingLog()
   {
      return traceLog;
   }

   public Object getParameter(Name name)
   {
      // Returns the raw object given to setParameter, before any conversion.
      return parameters.get(name);
   }

   public void setParameter(Name name, Object value)
   {
      parameters.put(name, value);
   }

   public void setPrimaryResultURI(URI resultURI)
   {
      this.resultURI = resultURI;
   }

   public URI getPrimaryResultURI()
   {
      return resultURI;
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
