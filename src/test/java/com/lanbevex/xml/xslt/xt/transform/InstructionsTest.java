/*
 * Checks XSLT instructions of the XT transform by compiling small stylesheets with
 * TransformationTest's helpers and comparing the serialized result. A MessageHandler records each
 * call into one buffer as "message:...;" or "error:...;", so a test can check which calls were
 * made, their text and their order. It covers sorting, numbering, keys, result-tree fragments,
 * copying, messages, document(), extension functions, generated ids and text output.
 */
package com.lanbevex.xml.xslt.xt.transform;

import static com.lanbevex.xml.xslt.xt.transform.TransformationTest.END;
import static com.lanbevex.xml.xslt.xt.transform.TransformationTest.XSL;
import static com.lanbevex.xml.xslt.xt.transform.TransformationTest.apply;
import static com.lanbevex.xml.xslt.xt.transform.TransformationTest.compile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.WriterItemDestination;
import com.lanbevex.xml.xslt.MessageHandler;
import com.lanbevex.xml.xslt.Transformation;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InstructionsTest
{
   @Rule
   public TemporaryFolder dir = new TemporaryFolder();

   /**
    * JUnit makes a new instance for each test, so the buffer starts empty in every test; the
    * message test clears it itself between its two parts.
    */
   private final StringBuffer messages = new StringBuffer();

   private final MessageHandler handler = new MessageHandler()
   {
      public void onMessage(String message)
      {
         messages.append("message:" + message + ";");
      }

      public void onError(String message, Item context)
      {
         messages.append("error:" + message + ";");
      }
   };

   /**
    * The text is placed between XSL and END. It must start with '>' to close the stylesheet start
    * tag, or with extra attributes followed by '>'.
    */
   private String run(String stylesheet, String doc) throws Exception
   {
      Transformation t = compile(dir.getRoot(), handler, "main.xsl", XSL + stylesheet + END);
      return apply(t, t.createExecutionContext(), doc);
   }

   @Test
   public void sortsByNumberOrTextInEitherOrder() throws Exception
   {
      String doc = "<r><i n='10' s='b'/><i n='9' s='a'/><i n='100' s='b'/></r>";

      // First part: numeric descending gives 100 10 9. Second: the default text sort compares
      // strings, so "10" < "100" < "9". Third: @s sorts a before b, then n descends within b,
      // giving 9 100 10.
      assertEquals("100 10 9 |10 100 9 |9 100 10 ", run("><xsl:template match='/'>"
         + "<xsl:for-each select='r/i'><xsl:sort select='@n' data-type='number' order='descending'/>"
         + "<xsl:value-of select='@n'/><xsl:text> </xsl:text></xsl:for-each>|"
         + "<xsl:apply-templates select='r/i'><xsl:sort select='@n'/></xsl:apply-templates>|"
         + "<xsl:apply-templates select='r/i'><xsl:sort select='@s'/>"
         + "<xsl:sort select='@n' data-type='number' order='descending'/></xsl:apply-templates></xsl:template>"
         + "<xsl:template match='i'><xsl:value-of select='@n'/><xsl:text> </xsl:text></xsl:template>", doc));
   }

   @Test
   public void numbersAtEachLevelAndFormat() throws Exception
   {
      // Trace of the second t, inside the first s of the first c. The single-level count finds s,
      // first of its c|s siblings: 1. Multiple gives c=1, s=a: "1.a". Any gives 02 and ii. Counted
      // from c, it is the second t since c: "B". The fourth t resets that letter to A in the new
      // c. The suffixes show the fixed values: 3948 in roman, 27 as "aa", and 0 as "0".
      assertEquals("1,1,01,i,A|1,1.a,02,ii,B|2,1.b,03,iii,C|2,2,04,iv,A|1,2.a,05,v,B|MMMCMXLVIII;aa;0", run("><xsl:output method='text'/>"
         + "<xsl:template match='/'><xsl:for-each select='//t'>"
         + "<xsl:number count='c|s'/>,<xsl:number level='multiple' count='c|s' format='1.a'/>,"
         + "<xsl:number level='any' count='t' format='01'/>,<xsl:number level='any' count='t' format='i'/>,"
         + "<xsl:number level='any' count='t' from='c' format='A'/>|</xsl:for-each>"
         + "<xsl:number value='3948' format='I;'/><xsl:number value='27' format='a;'/>"
         + "<xsl:number value='0' format='01'/></xsl:template>",
         "<b><c><t/><s><t/></s><s><t/></s></c><c><t/><s><t/></s></c></b>"));
   }

   @Test
   public void keysIndexTheirMatches() throws Exception
   {
      // key('k','a') yields apple and cherry in document order. The second call uses a node-set
      // whose first kind is 'a', so it counts 2.
      assertEquals("apple cherry |2", run("><xsl:key name='k' match='i' use='@kind'/><xsl:template match='/'>"
         + "<xsl:for-each select=\"key('k', 'a')\"><xsl:value-of select='.'/><xsl:text> </xsl:text></xsl:for-each>|"
         + "<xsl:value-of select=\"count(key('k', //i[1]/@kind))\"/></xsl:template>",
         "<r><i kind='a'>apple</i><i kind='b'>banana</i><i kind='a'>cherry</i></r>"));
      // Each ref/@to value is looked up, and the union comes back in document order, "a b", though
      // the refs list b first.
      assertEquals("a b ", run("><xsl:key name='k' match='item' use='@id'/><xsl:template match='/'>"
         + "<xsl:for-each select=\"key('k', r/ref/@to)\"><xsl:value-of select='@id'/><xsl:text> </xsl:text>"
         + "</xsl:for-each></xsl:template>", "<r><item id='a'/><item id='b'/><ref to='b'/><ref to='a'/></r>"));
   }

   @Test
   public void fragmentsGiveAllTheirTextToExpressions() throws Exception
   {
      // $l holds "x2y", length 3. "41" + 1 is 42. $v's value is the text of both elements,
      // "boldit", and the with-param content gives "[p]".
      assertEquals("3 true 42 boldit [p]", run("><xsl:output method='text'/><xsl:template match='/'>"
         + "<xsl:variable name='l'>x<xsl:value-of select='1+1'/>y</xsl:variable>"
         + "<xsl:variable name='n'>41</xsl:variable><xsl:variable name='v'><b>bold</b><i>it</i></xsl:variable>"
         + "<xsl:value-of select=\"concat(string-length($l), ' ', $l = 'x2y', ' ', $n + 1, ' ', $v, ' ')\"/>"
         + "<xsl:call-template name='t'><xsl:with-param name='p'>p</xsl:with-param></xsl:call-template>"
         + "</xsl:template><xsl:template name='t'><xsl:param name='p'/>"
         + "<xsl:value-of select=\"concat('[', $p, ']')\"/></xsl:template>", "<r/>"));
   }

   @Test
   public void copiesNodesFragmentsAndMakesTextItems() throws Exception
   {
      // copy-of keeps attributes and children, and copying $f brings its element and the trailing
      // text. A number is copied as text "3". xsl:copy copies i without its k attribute.
      assertEquals("<o><i k='1'>x<b/></i><f a='1'>in</f>tail|3<i>copied</i><!--c--><?p d?></o>",
         run("><xsl:template match='/'><o><xsl:copy-of select='r/i'/>"
         + "<xsl:variable name='f'><f a='1'>in</f>tail</xsl:variable><xsl:copy-of select='$f'/>|"
         + "<xsl:copy-of select='1 + 2'/><xsl:apply-templates select='r/i'/>"
         + "<xsl:comment>c</xsl:comment><xsl:processing-instruction name='p'>d</xsl:processing-instruction>"
         + "</o></xsl:template><xsl:template match='i'><xsl:copy>copied</xsl:copy></xsl:template>",
         "<r><i k='1'>x<b/></i></r>"));
   }

   @Test
   public void messagesGoToTheHandlerAndTerminateStops() throws Exception
   {
      // The message text evaluates count(*) at the root, giving 1, and none of it enters the
      // result.
      assertEquals("<o/>", run("><xsl:template match='/'><o><xsl:message>hi <xsl:value-of select='count(*)'/>"
         + "</xsl:message></o></xsl:template>", "<r/>"));
      assertEquals("message:hi 1;", messages.toString());

      messages.setLength(0);
      // terminate='yes' must make the run throw. The handler must show the message first, then one
      // error carrying the exception's own text.
      try {
         run("><xsl:template match='/'><xsl:message terminate='yes'>stop</xsl:message>"
            + "<xsl:call-template name='none'/></xsl:template>", "<r/>");
         fail();
      }
      catch (XMLException ex) {
         assertEquals("message:stop;error:" + ex.getMessage() + ";", messages.toString());
      }
   }

   @Test
   public void documentPropertiesAndExtensionFunctions() throws Exception
   {
      // other.xml sits beside main.xsl; the input comes from a StringReader.
      Files.write(new File(dir.getRoot(), "other.xml").toPath(), "<p><q>from other</q></p>".getBytes());

      // Prefix m is bound with a java: namespace to java.lang.Math, so m:max exists, m:nothing
      // does not and m:max(3, 7) is 7. generate-id matches for the same node but differs for
      // different nodes. current() is the first i, so the predicate compares with its next value
      // 'b'.
      assertEquals("from other|1.0|true true false|true false|7|b", run(" xmlns:m='java:java.lang.Math'>"
         + "<xsl:template match='/'><xsl:value-of select=\"document('other.xml')/p/q\"/>|"
         + "<xsl:value-of select=\"system-property('xsl:version')\"/>|"
         + "<xsl:value-of select=\"function-available('m:max')\"/><xsl:text> </xsl:text>"
         + "<xsl:value-of select=\"function-available('key')\"/><xsl:text> </xsl:text>"
         + "<xsl:value-of select=\"function-available('m:nothing')\"/>|"
         + "<xsl:value-of select='generate-id(r) = generate-id(/r)'/><xsl:text> </xsl:text>"
         + "<xsl:value-of select='generate-id(r) = generate-id(r/i)'/>|"
         + "<xsl:value-of select='m:max(3, 7)'/>|"
         + "<xsl:for-each select='r/i[1]'><xsl:value-of select='../i[. = current()/@next]'/></xsl:for-each>"
         + "</xsl:template>", "<r><i next='b'>a</i><i>b</i></r>"));
   }

   @Test
   public void documentResolvesAgainstTheSecondArgumentOrIsTheStylesheet() throws Exception
   {
      File sub = dir.newFolder("sub");
      Files.write(new File(dir.getRoot(), "x.xml").toPath(), "<x>top</x>".getBytes());
      Files.write(new File(sub, "x.xml").toPath(), "<x>sub</x>".getBytes());
      Files.write(new File(sub, "in.xml").toPath(), "<r href='x.xml'/>".getBytes());
      // document(href, /) resolves against the input, found in sub, giving "sub". Without a second
      // argument it resolves against the stylesheet's folder, giving "top". document('') is the
      // stylesheet itself, whose only template matches "/".
      Transformation t = compile(dir.getRoot(), handler, "main.xsl", XSL + "><xsl:output method='text'/>"
         + "<xsl:template match='/'><xsl:value-of select=\"document(string(r/@href), /)\"/>|"
         + "<xsl:value-of select=\"document(string(r/@href))\"/>|"
         + "<xsl:value-of select=\"document('')/*/xsl:template/@match\"/></xsl:template>" + END);
      StringWriter w = new StringWriter();
      // The input is loaded from a file URI so that it has a location for the first document()
      // call to resolve against.
      t.apply(t.createExecutionContext(), new SAXDocumentLoader().load(new File(sub, "in.xml").toURI()),
         new WriterItemDestination(w, null));

      assertEquals("sub|top|/", w.toString());
   }

   @Test
   public void generatedIdsDifferForEachNode() throws Exception
   {
      StringBuffer doc = new StringBuffer("<r>");
      // 160000 e elements in groups of 400 give 400 g elements; every generated id must be
      // distinct.
      for (int i = 0; i < 160000; i++) {
         doc.append(i % 400 == 0 ? "<g>" : "").append("<e/>").append(i % 400 == 399 ? "</g>" : "");
      }
      String ids = run("><xsl:output method='text'/><xsl:template match='/'><xsl:for-each select='r/g/e'>"
         + "<xsl:value-of select='generate-id()'/><xsl:text> </xsl:text></xsl:for-each></xsl:template>", doc + "</r>");

      assertEquals(160000, new HashSet(Arrays.asList(ids.split(" "))).size());
   }

   @Test
   public void textOutputWritesTheTextAlone() throws Exception
   {
      // With the text method only character data is written: the o tags vanish and &amp; is
      // written as a bare '&'.
      assertEquals("a & b", run("><xsl:output method='text'/><xsl:template match='/'><o>a &amp; <xsl:value-of select='r'/>"
         + "</o></xsl:template>", "<r>b</r>"));
   }
}
