/*
 * Compiles a stylesheet in two passes over shared fields. collect walks the sheet and,
 * recursively, every xsl:import and xsl:include, and records each top-level element with its
 * precedence and the lowest precedence of its imports. compile then gathers the names of all
 * global variables and params, so any expression can name a global declared later or in another
 * file, and compileTop turns each recorded element into named templates, match rules, globals,
 * keys or the output method on a fresh TransformationImpl. Template bodies are built by
 * compileContent and compileInstruction, which carry the set of variable names in scope. compile
 * resets the fields at its start, so calls on one instance must not overlap.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Characters;
import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.NamespaceDataProxy;
import com.lanbevex.xml.infoset.NamespaceScope;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.util.ItemProperties;
import com.lanbevex.xml.infoset.util.Source;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xslt.MessageHandler;
import com.lanbevex.xml.xslt.Transformation;
import com.lanbevex.xml.xslt.XSLTCompiler;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ExprContext;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Variant;
import com.lanbevex.xml.xslt.xt.xpath.MatchPattern;
import com.lanbevex.xml.xslt.xt.xpath.StringExpr;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;
import com.lanbevex.xml.xslt.xt.xpath.XPathExpr;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Compiles an xsl:stylesheet element, with what it imports and includes, into a
 * TransformationImpl whose templates are trees of actions.
 */
public class CompilerImpl implements XSLTCompiler
{
   private Infoset infoset;
   private DocumentLoader loader;
   private MessageHandler handler;

   /**
    * The transformation being filled in; compile replaces it each time and returns it.
    */
   private TransformationImpl t;
   /**
    * Top-level elements as Object[] { Element, Integer prec, Integer low }.
    */
   private List tops;
   /**
    * The last precedence handed out. collect raises it only after a sheet's imports are done, so a
    * sheet always gets a higher number than anything it imports.
    */
   private int counter;
   /**
    * A running count across every named template and match rule. Each Rule stores it, and it never
    * restarts within one compile.
    */
   private int order;

   /**
    * A variable whose value is its content as a result tree fragment.
    */
   private static class TreeExpr implements VariantExpr
   {
      private final Action content;

      TreeExpr(Action content)
      {
         this.content = content;
      }

      /**
       * Casts the context to ProcessContext, so this only works while a transformation runs.
       * makeTree builds a result tree fragment from the content at this node. An XPathException
       * passes through unchanged, and any other XMLException is wrapped, so eval throws only
       * XPathException.
       */
      public Variant eval(Item node, ExprContext context) throws XPathException
      {
         try {
            return ((ProcessContext) context).makeTree(content, node);
         }
         catch (XPathException ex) {
            throw ex;
         }
         catch (XMLException ex) {
            throw new XPathException(ex.getMessage(), ex);
         }
      }
   }

   public CompilerImpl(Infoset infoset, DocumentLoader loader, MessageHandler handler)
   {
      this.infoset = infoset;
      this.loader = loader;
      this.handler = handler;
   }

   public Iterator getTargetVersions()
   {
      return Collections.singletonList("1.0").iterator();
   }

   public String getVersion()
   {
      return "1.0";
   }

   public String getVendor()
   {
      return "Lanbevex";
   }

   public void setInfoset(DocumentLoader loader, Infoset infoset)
   {
      this.loader = loader;
      this.infoset = infoset;
   }

   public Infoset getInfoset()
   {
      return infoset;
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

   /**
    * The order matters: collect must fill tops before the globals can be gathered, and every top
    * must be compiled before the rules are sorted.
    */
   public Transformation compile(Element stylesheet) throws XMLException
   {
      t = new TransformationImpl(loader, handler);
      tops = new ArrayList();
      counter = 0;
      order = 0;
      collect(stylesheet);

      // Gathered before any compiling, so a global's select or a template body may refer to a
      // global declared after it. qname with needed=true makes a nameless variable or param fail
      // here already.
      Collection globals = new HashSet();
      for (Iterator i = tops.iterator(); i.hasNext();) {
         Element e = (Element) ((Object[]) i.next())[0];
         if (isXSL(e, "variable") || isXSL(e, "param")) {
            globals.add(qname(e, "name", true));
         }
      }
      // Imports come first in tops because collect recurses into them before collectChildren. With
      // equal precedence, the later of two duplicates therefore wins in compileTop.
      for (Iterator i = tops.iterator(); i.hasNext();) {
         Object[] top = (Object[]) i.next();
         compileTop((Element) top[0], ((Integer) top[1]).intValue(), ((Integer) top[2]).intValue(),
            globals);
      }
      // Rules are sorted once, after every file has added its rules, using Rule's own ordering.
      Collections.sort(t.rules);
      return t;
   }

   private static boolean isXSL(Item item, String localName)
   {
      // Only items of type 1 are cast to Element, so text and other items simply return false.
      return item.getType() == 1
         && ((Element) item).getName().equals(new Name(TransformationImpl.XSL_NS, localName));
   }

   private static XMLException error(Element e, String message, Throwable cause)
   {
      // Prefixes the element's location, so every compile error points at the stylesheet element
      // that caused it.
      return new XMLException(Source.formatLocation(e) + message, cause);
   }

   private static String attr(Element e, String name)
   {
      // Looks only at the unqualified attribute and returns null when it is absent.
      Attribute a = e.getAttribute(new Name(null, name));
      return a == null ? null : a.getText();
   }

   private static String required(Element e, String name) throws XMLException
   {
      String value = attr(e, name);
      if (value == null) {
         throw error(e, e.getName().getLocalName() + " needs a " + name + " attribute.", null);
      }
      return value;
   }

   /**
    * Returns null for an absent optional attribute. The value is trimmed before expansion in the
    * element's namespace scope, and expansion errors get the element's location.
    */
   private static Name qname(Element e, String name, boolean needed) throws XMLException
   {
      String value = needed ? required(e, name) : attr(e, name);
      try {
         return value == null ? null : e.getNamespaceScope().expandName(value.trim(), false);
      }
      catch (XMLException ex) {
         throw error(e, ex.getMessage(), ex);
      }
   }

   /**
    * Resolves href against the element's base URI, or uses it as given when there is none, and
    * returns the loaded document's root element. Read failures become an XMLException that names
    * the href.
    */
   private Element load(Element e) throws XMLException
   {
      URI base = ItemProperties.findBaseURI(e);
      URI href = URI.create(required(e, "href"));
      try {
         return loader.load(base == null ? href : base.resolve(href)).getDocumentElement();
      }
      catch (IOException ex) {
         throw error(e, "Cannot read " + href + ": " + ex.getMessage(), ex);
      }
   }

   /**
    * Imports first, each below the precedence of the stylesheet that imports it.
    */
   private void collect(Element sheet) throws XMLException
   {
      // Imported sheets pass through here and are checked too. An included sheet goes straight to
      // collectChildren and skips this check.
      if (!isXSL(sheet, "stylesheet") && !isXSL(sheet, "transform")) {
         throw error(sheet, "The stylesheet element must be xsl:stylesheet or xsl:transform.", null);
      }
      // low is the lowest precedence this sheet's imports will get. Example from counter 0: a
      // sheet importing two leaf sheets gets low 1; the imports get prec 1 and 2 with low 1 and 2;
      // the sheet itself gets prec 3 with low 1.
      int low = counter + 1;
      for (Iterator i = sheet.getChildren(); i.hasNext();) {
         Item child = (Item) i.next();
         if (isXSL(child, "import")) {
            collect(load((Element) child));
         }
      }
      // Incremented after the import loop, so the sheet's precedence is above every one given
      // inside its imports.
      collectChildren(sheet, ++counter, low);
   }

   /**
    * An included sheet shares the precedence and low of the sheet that includes it, and its tops
    * are inserted where the xsl:include stood, with nested includes handled recursively.
    * Non-element children and xsl:import elements are skipped here; an import inside an included
    * sheet is therefore never loaded.
    */
   private void collectChildren(Element sheet, int prec, int low) throws XMLException
   {
      for (Iterator i = sheet.getChildren(); i.hasNext();) {
         Item child = (Item) i.next();
         if (isXSL(child, "include")) {
            collectChildren(load((Element) child), prec, low);
         }
         else if (child.getType() == 1 && !isXSL(child, "import")) {
            tops.add(new Object[] { child, Integer.valueOf(prec), Integer.valueOf(low) });
         }
      }
   }

   private void compileTop(Element e, int prec, int low, Collection globals) throws XMLException
   {
      // Top-level elements outside the XSLT namespace are ignored rather than rejected.
      if (!e.getName().getNamespaceName().equals(TransformationImpl.XSL_NS)) {
         return;
      }
      if (isXSL(e, "template")) {
         // The body is compiled once and shared by the named entry and every match rule of this
         // template.
         Action body = compileContent(e, globals);
         Name name = qname(e, "name", false);
         Name mode = qname(e, "mode", false);
         String match = attr(e, "match");
         String priority = attr(e, "priority");
         if (name != null) {
            Rule old = (Rule) t.named.get(name);
            // A name at equal or higher precedence replaces the earlier entry. Since tops are in
            // collection order, the later duplicate wins at equal precedence.
            if (old == null || old.prec <= prec) {
               t.named.put(name, new Rule(null, null, 0, prec, low, order++, body));
            }
         }
         if (match != null) {
            // A pattern may compile to several alternatives. Each one becomes its own rule and,
            // without a priority attribute, gets its own default priority.
            for (Iterator i = pattern(e, match).iterator(); i.hasNext();) {
               MatchPattern p = (MatchPattern) i.next();
               t.rules.add(new Rule(p, mode, priority == null ? p.getDefaultPriority()
                  : Double.parseDouble(priority), prec, low, order++, body));
            }
         }
      }
      else if (isXSL(e, "variable") || isXSL(e, "param")) {
         Name name = qname(e, "name", true);
         TransformationImpl.Global old = (TransformationImpl.Global) t.globals.get(name);
         // Same replacement rule as for named templates. The value is compiled against all global
         // names, so globals may refer to one another in any order.
         if (old == null || old.prec <= prec) {
            t.globals.put(name,
               new TransformationImpl.Global(value(e, globals), isXSL(e, "param"), prec));
         }
      }
      else if (isXSL(e, "output")) {
         // Only the method is kept, and each later xsl:output overwrites it whatever its
         // precedence.
         t.outputMethod = qname(e, "method", false);
      }
      else if (isXSL(e, "key")) {
         Name name = qname(e, "name", true);
         // Keys with the same name accumulate rather than replace. Each pattern alternative is
         // paired with the one shared use expression.
         List defs = (List) t.keys.get(name);
         if (defs == null) {
            t.keys.put(name, defs = new ArrayList());
         }
         for (Iterator i = pattern(e, required(e, "match")).iterator(); i.hasNext();) {
            defs.add(new Object[] { i.next(), expr(e, required(e, "use"), globals) });
         }
      }
      else {
         // Any other XSLT top-level element, such as xsl:strip-space or xsl:attribute-set, stops
         // the compile.
         throw unsupported(e);
      }
   }

   private static XMLException unsupported(Element e)
   {
      return error(e, "xsl:" + e.getName().getLocalName() + " is not supported here.", null);
   }

   private static List pattern(Element e, String text) throws XMLException
   {
      try {
         return MatchPattern.compile(text, e);
      }
      catch (XMLException ex) {
         throw error(e, ex.getMessage(), ex);
      }
   }

   /**
    * Parses the text in e's namespace context, then rejects it if it uses a variable missing from
    * vars. For example, with vars holding only a, '$a + $b' fails with the not-in-scope error.
    */
   private static XPathExpr expr(Element e, String text, Collection vars) throws XMLException
   {
      XPathExpr x;
      try {
         x = new XPathExpr(text, e);
      }
      catch (XMLException ex) {
         throw error(e, ex.getMessage(), ex);
      }
      if (!vars.containsAll(x.getVariables())) {
         throw error(e, "'" + text + "' refers to a variable that is not in scope.", null);
      }
      return x;
   }

   private static StringExpr constant(String text)
   {
      // A string expression with one literal part, so it always yields exactly this text.
      return new StringExpr(Collections.singletonList(text));
   }

   /**
    * An attribute value template: expressions in braces, doubled braces standing for themselves.
    */
   private static StringExpr avt(Element e, String text, Collection vars) throws XMLException
   {
      List parts = new ArrayList();
      StringBuffer literal = new StringBuffer();

      for (int i = 0; i < text.length(); i++) {
         char c = text.charAt(i);
         // A doubled brace stands for one brace of text: 'a{{b' adds 'a{b' to the literal.
         if ((c == '{' || c == '}') && i + 1 < text.length() && text.charAt(i + 1) == c) {
            literal.append(c);
            i++;
         }
         else if (c == '{') {
            int end = i + 1;
            char quote = 0;
            // Scans to the closing brace while ignoring braces inside quoted strings. In
            // '{concat("}", x)}' the quoted brace does not end the expression.
            for (; end < text.length() && (quote != 0 || text.charAt(end) != '}'); end++) {
               char d = text.charAt(end);
               // quote holds the open quote character, or 0 outside quotes; only the same
               // character closes it, so an apostrophe inside "..." is just text.
               quote = quote == 0 && (d == '\'' || d == '"') ? d : d == quote ? 0 : quote;
            }
            if (end >= text.length()) {
               throw error(e, "Unclosed '{' in '" + text + "'.", null);
            }
            // The pending literal is flushed before the expression, so parts stay in text order.
            // Example: 'x{@a}y' gives the parts "x", the expression @a, and "y".
            if (literal.length() > 0) {
               parts.add(literal.toString());
               literal.setLength(0);
            }
            parts.add(expr(e, text.substring(i + 1, end), vars));
            // i lands on the closing brace, and the loop's i++ then moves past it.
            i = end;
         }
         else {
            literal.append(c);
         }
      }
      if (literal.length() > 0) {
         parts.add(literal.toString());
      }
      return new StringExpr(parts);
   }

   private static StringExpr avt(Element e, String name, boolean needed, Collection vars)
      throws XMLException
   {
      String value = needed ? required(e, name) : attr(e, name);
      // Returns null for an absent optional attribute; callers pass that null on to mean the
      // attribute was not given.
      return value == null ? null : avt(e, value, vars);
   }

   /**
    * The value of a variable or parameter: its select, else its content, else "".
    */
   private VariantExpr value(Element e, Collection vars) throws XMLException
   {
      String select = attr(e, "select");
      if (select != null) {
         return expr(e, select, vars);
      }
      // An element with children gets a tree built from its content; one without children gets the
      // expression '', which yields the empty string. The cast lets both branches share one type.
      return e.hasChildren() ? (VariantExpr) new TreeExpr(compileContent(e, vars)) : expr(e, "''", vars);
   }

   /**
    * The xsl:with-param children, Name to VariantExpr.
    */
   private Map params(Element e, Collection vars) throws XMLException
   {
      Map params = new HashMap();
      for (Iterator i = e.getChildren(); i.hasNext();) {
         Item child = (Item) i.next();
         if (isXSL(child, "with-param")) {
            // Each value is compiled with the caller's variable scope. A repeated parameter name
            // keeps the last value, since put replaces the entry.
            params.put(qname((Element) child, "name", true), value((Element) child, vars));
         }
      }
      return params;
   }

   private List sorts(Element e, Collection vars) throws XMLException
   {
      List sorts = new ArrayList();
      for (Iterator i = e.getChildren(); i.hasNext();) {
         Item child = (Item) i.next();
         if (isXSL(child, "sort")) {
            Element s = (Element) child;
            ApplyTemplatesAction.Sort sort = new ApplyTemplatesAction.Sort();
            String select = attr(s, "select");
            // A missing select defaults to ".", and data-type and order stay null when absent.
            // Sorts are collected in document order.
            sort.select = expr(s, select == null ? "." : select, vars);
            sort.dataType = avt(s, "data-type", false, vars);
            sort.order = avt(s, "order", false, vars);
            sorts.add(sort);
         }
      }
      return sorts;
   }

   /**
    * The children of e as a block; whitespace-only text is dropped outside xsl:text.
    */
   private BlockAction compileContent(Element e, Collection vars) throws XMLException
   {
      // The block takes e's base URI and position, and the text actions below reuse that URI.
      BlockAction block = new BlockAction(ItemProperties.findBaseURI(e), e.getLine(), e.getColumn());

      for (Iterator i = e.getChildren(); i.hasNext();) {
         Item child = (Item) i.next();
         // Items of type 3 are cast to Characters.
         if (child.getType() == 3) {
            String text = ((Characters) child).getText();
            // The xsl:text test is on the parent e, so inside xsl:text every text item is kept,
            // whitespace included.
            if (text.trim().length() > 0 || isXSL(e, "text")) {
               block.add(new CharactersAction(block.getSourceURI(), child.getLine(), child.getColumn(),
                  constant(text)));
            }
         }
         else if (isXSL(child, "variable") || isXSL(child, "param")) {
            Element v = (Element) child;
            URI u = block.getSourceURI();
            Name name = qname(v, "name", true);
            VariantExpr value = value(v, vars);
            if (isXSL(v, "param")) {
               block.add(new BindLocalParamAction(u, v.getLine(), v.getColumn(), name, value));
            }
            else {
               block.add(new BindLocalVariableAction(u, v.getLine(), v.getColumn(), name, value));
            }
            // vars is rebound only after the binding action is added. The variable is therefore in
            // scope for the following siblings and their content, but not for its own value.
            vars = new AddVariableSet(name, vars);
         }
         else if (child.getType() == 1 && !isXSL(child, "sort") && !isXSL(child, "with-param")) {
            block.add(compileInstruction((Element) child, vars));
         }
      }
      return block;
   }

   private Action compileInstruction(Element e, Collection vars) throws XMLException
   {
      URI u = ItemProperties.findBaseURI(e);
      int l = e.getLine();
      int c = e.getColumn();
      String n = e.getName().getLocalName();
      ActionBase action;

      if (!e.getName().getNamespaceName().equals(TransformationImpl.XSL_NS)) {
         // Anything outside the XSLT namespace is a literal result element.
         return literal(e, vars);
      }
      else if (n.equals("apply-templates")) {
         String select = attr(e, "select");
         action = new ApplyTemplatesAction(u, l, c, select == null ? null : expr(e, select, vars),
            qname(e, "mode", false), params(e, vars), sorts(e, vars), null);
      }
      else if (n.equals("for-each")) {
         // xsl:for-each reuses ApplyTemplatesAction with a required select, no mode, no
         // parameters, and its own content as the body.
         action = new ApplyTemplatesAction(u, l, c, expr(e, required(e, "select"), vars), null,
            Collections.EMPTY_MAP, sorts(e, vars), compileContent(e, vars));
      }
      else if (n.equals("call-template")) {
         action = new CallTemplateAction(u, l, c, qname(e, "name", true), params(e, vars));
      }
      else if (n.equals("apply-imports")) {
         // Returns at once, so action.name is not set for xsl:apply-imports. The same holds for
         // xsl:attribute below.
         return new ApplyImportsAction(u, l, c);
      }
      else if (n.equals("if")) {
         action = new ChooseAction(u, l, c,
            Collections.singletonList(expr(e, required(e, "test"), vars)),
            Collections.singletonList(compileContent(e, vars)));
      }
      else if (n.equals("choose")) {
         List tests = new ArrayList();
         List actions = new ArrayList();
         for (Iterator i = e.getChildren(); i.hasNext();) {
            Item child = (Item) i.next();
            if (isXSL(child, "when") || isXSL(child, "otherwise")) {
               Element w = (Element) child;
               // xsl:otherwise gets a null test, which ChooseAction treats as always true. Other
               // children of xsl:choose are ignored.
               tests.add(isXSL(w, "when") ? expr(w, required(w, "test"), vars) : null);
               actions.add(compileContent(w, vars));
            }
         }
         action = new ChooseAction(u, l, c, tests, actions);
      }
      else if (n.equals("value-of")) {
         action = new CharactersAction(u, l, c,
            new StringExpr(Collections.singletonList(expr(e, required(e, "select"), vars))));
      }
      else if (n.equals("text")) {
         // compileContent keeps whitespace here because e is xsl:text.
         action = compileContent(e, vars);
      }
      else if (n.equals("element")) {
         action = new ElementAction(u, l, c, avt(e, "name", true, vars),
            avt(e, "namespace", false, vars),
            e.getNamespaceScope(), Collections.EMPTY_MAP, compileContent(e, vars));
      }
      else if (n.equals("attribute")) {
         return new AttributeAction(u, l, c, avt(e, "name", true, vars),
            avt(e, "namespace", false, vars),
            e.getNamespaceScope(), compileContent(e, vars));
      }
      else if (n.equals("copy") || n.equals("copy-of")) {
         // One class serves both instructions: a null select means xsl:copy, and xsl:copy-of
         // requires select.
         action = new CopyAction(u, l, c, n.equals("copy") ? null : expr(e, required(e, "select"), vars),
            compileContent(e, vars));
      }
      else if (n.equals("comment") || n.equals("processing-instruction") || n.equals("message")) {
         // The three instructions share one action, told apart by n. Only
         // xsl:processing-instruction gets a name template, and terminate is true only for the
         // exact value "yes".
         action = new TextItemAction(u, l, c, n, n.equals("processing-instruction")
            ? avt(e, "name", true, vars) : null, "yes".equals(attr(e, "terminate")),
            compileContent(e, vars));
      }
      else if (n.equals("number")) {
         String count = attr(e, "count");
         String from = attr(e, "from");
         String value = attr(e, "value");
         String level = attr(e, "level");
         // level defaults to "single" and format to the constant "1". count, from and value stay
         // null when absent.
         action = new NumberAction(u, l, c, level == null ? "single" : level,
            count == null ? null : pattern(e, count), from == null ? null : pattern(e, from),
            value == null ? null : expr(e, value, vars), attr(e, "format") == null ? constant("1")
            : avt(e, "format", true, vars));
      }
      else {
         throw unsupported(e);
      }
      // Records the instruction's element name on every action that reaches this line.
      action.name = e.getName();
      return action;
   }

   /**
    * A literal result element: its attributes are value templates, and it carries the namespace
    * bindings in scope but for the XSLT namespace and the excluded prefixes.
    */
   private Action literal(Element e, Collection vars) throws XMLException
   {
      URI u = ItemProperties.findBaseURI(e);
      // Read from the root of e's own document, so each imported or included file uses its own
      // setting. The spaces around the list let indexOf match whole tokens only: in " a b ",
      // searching for " ab " does not match.
      String exclude = " " + attr(e.getDocument().getDocumentElement(), "exclude-result-prefixes") + " ";
      Map bindings = new HashMap();

      // Walks from the innermost scope outwards, and the containsKey test lets the inner binding
      // win for a prefix. The empty prefix is looked up in the exclude list as "#default".
      for (NamespaceScope scope = e.getNamespaceScope(); scope != null; scope = scope.getParent()) {
         NamespaceDataProxy proxy = scope.getDataProxy();
         for (Iterator i = proxy.getPrefixes(); i.hasNext();) {
            String prefix = (String) i.next();
            URI ns = proxy.getNamespace(prefix);
            if (!bindings.containsKey(prefix) && !prefix.equals("xml") && ns != Name.NO_NAMESPACE
               && !ns.equals(TransformationImpl.XSL_NS)
               && exclude.indexOf(" " + (prefix.length() == 0 ? "#default" : prefix) + " ") < 0) {
               bindings.put(prefix, ns);
            }
         }
      }

      AppendAction content = new AppendAction(u, e.getLine(), e.getColumn());
      for (Iterator i = e.getAttributes(); i.hasNext();) {
         Attribute a = (Attribute) i.next();
         // Attributes in the XSLT namespace are not copied to the output. Every other attribute
         // keeps its prefixed name as a constant, and its value is compiled as a value template.
         if (!a.getName().getNamespaceName().equals(TransformationImpl.XSL_NS)) {
            String prefix = a.getPrefix();
            String qname = prefix == null || prefix.length() == 0 ? a.getName().getLocalName()
               : prefix + ":" + a.getName().getLocalName();
            content.add(new AttributeAction(u, e.getLine(), e.getColumn(), constant(qname), null,
               e.getNamespaceScope(),
               new CharactersAction(u, e.getLine(), e.getColumn(), avt(e, a.getText(), vars))));
         }
      }
      // The attribute actions are added before the body, so they run while this element's start is
      // still the latest item sent.
      content.add(compileContent(e, vars));

      String prefix = e.getPrefix();
      ElementAction action = new ElementAction(u, e.getLine(), e.getColumn(),
         constant(prefix == null || prefix.length() == 0 ? e.getName().getLocalName()
            : prefix + ":" + e.getName().getLocalName()),
         null, e.getNamespaceScope(), bindings, content);
      // Matches what compileInstruction records for XSLT instructions.
      action.name = e.getName();
      return action;
   }
}
