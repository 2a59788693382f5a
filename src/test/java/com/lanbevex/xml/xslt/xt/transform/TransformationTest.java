/*
 * Tests compiling and running XT stylesheets. The static helpers are shared with InstructionsTest:
 * compile writes name/text file pairs and compiles the first, and apply transforms a document
 * parsed from a string. apply removes the XML declaration and one trailing newline, so expected
 * strings hold only the result markup. The tests cover parameters, template conflict resolution,
 * patterns, import precedence, parameter passing, variable scope, attribute namespaces, built-in
 * rules and the text of compile errors.
 */
package com.lanbevex.xml.xslt.xt.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.WriterItemDestination;
import com.lanbevex.xml.xslt.ExecutionContext;
import com.lanbevex.xml.xslt.MessageHandler;
import com.lanbevex.xml.xslt.Transformation;
import com.lanbevex.xml.xslt.xt.XTCompilerFactory;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TransformationTest
{
   /**
    * The start tag is left unclosed, so callers add '>' or more attributes first.
    */
   static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'";
   static final String END = "</xsl:stylesheet>";

   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   /**
    * Writes the files (name, text, ...) and compiles the first one.
    */
   static Transformation compile(File dir, MessageHandler handler, String... files) throws Exception
   {
      // files must hold name/text pairs; an odd count runs past the end at files[i + 1].
      for (int i = 0; i < files.length; i += 2) {
         Writer w = new FileWriter(new File(dir, files[i]));
         w.write(files[i + 1]);
         w.close();
      }
      XTCompilerFactory factory = new XTCompilerFactory();
      // With null the factory keeps whatever handler it already has.
      if (handler != null) {
         factory.setMessageHandler(handler);
      }
      // The first file is loaded from a file URI, so relative hrefs in imports, includes and
      // document() have a base.
      return factory.createCompiler().compile(
         new SAXDocumentLoader().load(new File(dir, files[0]).toURI()).getDocumentElement());
   }

   static String apply(Transformation t, ExecutionContext context, String doc) throws Exception
   {
      StringWriter w = new StringWriter();
      t.apply(context, new SAXDocumentLoader().load(new StringReader(doc)), new WriterItemDestination(w, null));
      // "<?xml version='1.0' encoding='UTF-8' ?>\n<o/>\n" becomes "<o/>". [^>]* stops at the '>'
      // of '?>', and only one final newline is removed.
      return w.toString().replaceFirst("^<\\?xml[^>]*>\\s*", "").replaceFirst("\n$", "");
   }

   /**
    * Transforms doc with a stylesheet made of the root element's attributes and content.
    */
   String run(String stylesheet, String doc) throws Exception
   {
      Transformation t = compile(dir.getRoot(), null, "main.xsl", XSL + stylesheet + END);
      return apply(t, t.createExecutionContext(), doc);
   }

   /**
    * The text is written as given, not wrapped, so a test can pass a root other than
    * xsl:stylesheet. A match needs only a substring.
    */
   void assertCompileError(String stylesheet, String expected) throws Exception
   {
      try {
         compile(dir.getRoot(), null, "main.xsl", stylesheet);
         fail("Compiled: " + stylesheet);
      }
      catch (XMLException ex) {
         assertTrue(ex.getMessage(), ex.getMessage().indexOf(expected) >= 0);
      }
   }

   @Test
   public void transformsThroughTheFactory() throws Exception
   {
      Transformation t = compile(dir.getRoot(), null, "main.xsl", XSL + "><xsl:param name='who' select='\"nobody\"'/>"
         + "<xsl:template match='/'><out who='{$who}' n='{count(//i)}'><xsl:value-of select='r/i[2]'/></out>"
         + "</xsl:template>" + END);
      ExecutionContext context = t.createExecutionContext();
      // Only this context gets "me"; a fresh context falls back to the select default, the string
      // "nobody".
      context.setParameter(new Name(null, "who"), "me");

      assertEquals("<out who='me' n='2'>b</out>", apply(t, context, "<r><i>a</i><i>b</i></r>"));
      assertEquals("<out who='nobody' n='2'>b</out>", apply(t, t.createExecutionContext(), "<r><i>a</i><i>b</i></r>"));
   }

   @Test
   public void conflictsResolveByPriorityThenOrderWithinMode() throws Exception
   {
      // The first i matches '*' (-0.5), 'i' (0) and 'i[1]' (0.5), so "i1". The second i lacks i[1]
      // but has i[@k]. j picks priority 1 over r/j's 0.5. The two equal k rules go to the later
      // one. In mode m only i has a rule; j, k and x fall to the built-in rule, which writes
      // nothing for empty elements.
      assertEquals("i1 ik j1 k-last star |mi mi ", run("><xsl:template match='/'><xsl:apply-templates select='r/*'/>|"
         + "<xsl:apply-templates select='r/*' mode='m'/></xsl:template>"
         + "<xsl:template match='*'>star </xsl:template>"
         + "<xsl:template match='i'>i </xsl:template>"
         + "<xsl:template match='i[@k]'>ik </xsl:template><xsl:template match='i[1]'>i1 </xsl:template>"
         + "<xsl:template match='r/j'>rj </xsl:template>"
         + "<xsl:template match='j' priority='1'>j1 </xsl:template>"
         + "<xsl:template match='k'>k-first </xsl:template><xsl:template match='k'>k-last </xsl:template>"
         + "<xsl:template match='i' mode='m'>mi </xsl:template>",
         "<r><i/><i k='1'/><j/><k/><x/></r>"));
   }

   @Test
   public void patternsMatchKeysTargetsAndTheNamespaceOfEachStep() throws Exception
   {
      // Item b matches both 'item' (0) and the key pattern, and the key pattern wins. The go PI
      // prefers the named test over the bare one. y under x matches only 'y'; y under a:x takes
      // the longer pattern, since a resolves to urn:a.
      assertEquals("item key-b other-pi go-pi y a:x/y ", run(" xmlns:a='urn:a'><xsl:key name='k' match='item' use='@id'/>"
         + "<xsl:template match='/'><xsl:apply-templates select='//item | //processing-instruction() | //y'/>"
         + "</xsl:template><xsl:template match='item'>item </xsl:template>"
         + "<xsl:template match=\"key('k', 'b')\">key-b </xsl:template>"
         + "<xsl:template match='processing-instruction()'>other-pi </xsl:template>"
         + "<xsl:template match=\"processing-instruction('go')\">go-pi </xsl:template>"
         + "<xsl:template match='y'>y </xsl:template><xsl:template match='a:x/y'>a:x/y </xsl:template>",
         "<r xmlns:a='urn:a'><item id='a'/><item id='b'/><?other x?><?go y?><x><y/></x><a:x><y/></a:x></r>"));
   }

   @Test
   public void importsLoseToTheImporterAndApplyImportsReachesThem() throws Exception
   {
      // Writes base.xsl and inc.xsl for the next run; the compiled base.xsl is discarded.
      compile(dir.getRoot(), null, "base.xsl", XSL + "><xsl:template match='i' priority='10'>base-i </xsl:template>"
         + "<xsl:template match='j'>base-j(<xsl:value-of select='name()'/>) </xsl:template>" + END,
         "inc.xsl", XSL + "><xsl:template match='k'>inc-k<xsl:apply-imports/> </xsl:template>" + END);

      // main's i rule beats base's priority 10, because import precedence outranks priority.
      // apply-imports in main's j reaches base-j. Included inc-k finds no imported k rule, so the
      // built-in rule adds nothing.
      assertEquals("main-i main-j[base-j(j) ]inc-k", run("><xsl:import href='base.xsl'/><xsl:include href='inc.xsl'/>"
         + "<xsl:template match='/'><xsl:apply-templates select='r/*'/></xsl:template>"
         + "<xsl:template match='i'>main-i </xsl:template>"
         + "<xsl:template match='j'>main-j[<xsl:apply-imports/>]</xsl:template>", "<r><i/><j/><k/></r>"));
   }

   @Test
   public void parametersArePassedOrDefaulted() throws Exception
   {
      // [1,B] gets a; [0,B] uses both defaults. (frag x) is b passed as a fragment through
      // apply-templates. The inner call without with-param gets defaults again, [0,B].
      assertEquals("[1,B][0,B](frag x)[0,B]", run("><xsl:template match='/'>"
         + "<xsl:call-template name='t'><xsl:with-param name='a' select='1'/></xsl:call-template>"
         + "<xsl:call-template name='t'/>"
         + "<xsl:apply-templates select='r'><xsl:with-param name='b'><i>frag</i> x</xsl:with-param></xsl:apply-templates>"
         + "</xsl:template>"
         + "<xsl:template name='t'><xsl:param name='a' select='0'/><xsl:param name='b' select=\"'B'\"/>"
         + "[<xsl:value-of select='$a'/>,<xsl:value-of select='$b'/>]</xsl:template>"
         + "<xsl:template match='r'><xsl:param name='b'/>(<xsl:value-of select='$b'/>)<xsl:call-template name='t'/>"
         + "</xsl:template>", "<r/>"));
   }

   @Test
   public void variablesAreScopedToTheirBlockAndTemplate() throws Exception
   {
      // The first value-of precedes the local declaration and sees "global". w is bound anew each
      // iteration. Template t sees the global v, not the caller's local.
      assertEquals("global,local,ab,global", run("><xsl:variable name='v' select=\"'global'\"/>"
         + "<xsl:template match='/'><xsl:value-of select='$v'/>,<xsl:variable name='v' select=\"'local'\"/>"
         + "<xsl:value-of select='$v'/>,"
         + "<xsl:for-each select='r/i'><xsl:variable name='w' select='.'/><xsl:value-of select='$w'/></xsl:for-each>,"
         + "<xsl:call-template name='t'/></xsl:template>"
         + "<xsl:template name='t'><xsl:value-of select='$v'/></xsl:template>", "<r><i>a</i><i>b</i></r>"));

      // w is used after its for-each has closed, so compiling must fail with "not in scope".
      assertCompileError(XSL + "><xsl:template match='/'><xsl:variable name='v' select='1'/>"
         + "<xsl:for-each select='*'><xsl:variable name='w' select='.'/></xsl:for-each>"
         + "<xsl:value-of select='$w'/></xsl:template>" + END, "not in scope");
   }

   @Test
   public void attributeNamesTakeTheirNamespaceFromPrefixOrNamespace() throws Exception
   {
      assertEquals("<e p:a='1' q:b='2' n0:c='3' root='4' xmlns:p='urn:p' xmlns:q='urn:q' xmlns:n0='urn:c'/>",
         run(" xmlns:p='urn:p'><xsl:template match='/*'><e><xsl:attribute name='p:a'>1</xsl:attribute>"
         + "<xsl:attribute name='q:b' namespace='urn:q'>2</xsl:attribute>"
         + "<xsl:attribute name='c' namespace='urn:c'>3</xsl:attribute>"
         + "<xsl:attribute name='{name(/*)}' namespace=''>4</xsl:attribute></e></xsl:template>",
         "<d:root xmlns:d='urn:d'/>"));

      try {
         // ':x' is refused as a QName even though a namespace is given.
         run("><xsl:template match='/'><e><xsl:attribute name=':x' namespace='urn:x'/></e></xsl:template>", "<r/>");
         fail();
      }
      catch (XMLException ex) {
         assertTrue(ex.getMessage().startsWith("Invalid QName"));
      }
   }

   @Test
   public void builtinRulesCopyTextAndAttributeValues() throws Exception
   {
      // From the root, the built-in rules write the text "one" and "bee" and drop the comment and
      // PI. The attribute's value comes out as "two words". The built-in rule for r keeps mode m,
      // so b reaches the [B] rule.
      assertEquals("onebee|two words|one[B]", run("><xsl:template match='/'><xsl:apply-templates/>|"
         + "<xsl:apply-templates select='//@*'/>|<xsl:apply-templates select='r' mode='m'/></xsl:template>"
         + "<xsl:template match='b' mode='m'>[B]</xsl:template>",
         "<r x='  two   words '>one<b>bee</b><!--c--><?p i?></r>"));
   }

   @Test
   public void compileErrorsNameTheElementAndPlace() throws Exception
   {
      assertCompileError(XSL + "><xsl:template match='/'>\n<xsl:valueof select='.'/></xsl:template>" + END,
         "main.xsl:2:");
      assertCompileError(XSL + "><xsl:template match='/'><xsl:valueof select='.'/></xsl:template>" + END,
         "xsl:valueof");
      assertCompileError(XSL + "><xsl:strip-space elements='*'/>" + END, "xsl:strip-space");
      assertCompileError(XSL + "><xsl:template match='/'><xsl:value-of select='1 +'/></xsl:template>" + END,
         "Bad XPath");
      assertCompileError(XSL + "><xsl:template match='/'><xsl:value-of/></xsl:template>" + END,
         "needs a select attribute");
      assertCompileError("<r/>", "must be xsl:stylesheet");
      // Each text must be refused with the pattern quoted; count(a) is an expression, not a
      // pattern.
      String[] patterns = { "a[", "a[1", "a/b[@x=1]]", "a[\"x]", "count(a)" };
      for (int i = 0; i < patterns.length; i++) {
         assertCompileError(XSL + "><xsl:template match='" + patterns[i] + "'/>" + END, "'" + patterns[i] + "'");
      }
   }
}
