/*
 * Checks the XPath subset compiler in two modes. Document expressions are evaluated over a loaded
 * Document. Event expressions select items from the event stream of a DocumentSource. Results are
 * turned into path strings with XPath.toXPath, so tests compare which items were selected and in
 * what order, and texts outside the subset must fail the same way in both modes.
 */
package com.lanbevex.xml.xpath.subset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.DocumentSource;
import com.lanbevex.xml.infoset.util.XPath;
import com.lanbevex.xml.xpath.XPathCompiler;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xpath.util.NodeStaticContext;

import java.io.StringReader;
import java.util.Iterator;

import org.junit.Test;

public class XPathSubsetTest {

    /**
     * Two n:a and two b siblings make the positional indexes [1] and [2] visible in the expected
     * paths.
     */
    static final String XML = "<r xmlns:n='urn:n' id='r1'><n:a x='1'>A1</n:a><b>B1</b>"
	+ "<n:a x='2'>A2</n:a><b y='3'><c>C</c></b></r>";

    Document doc;
    XPathCompiler compiler;

    public XPathSubsetTest() throws Exception {
	doc = new SAXDocumentLoader().load(new StringReader(XML));
	// The static context is built on the document element, which declares n, so n:a resolves to
	// urn:n.
	compiler = new XPathSubsetFactory().newCompiler(
	    new NodeStaticContext(doc.getDocumentElement(), null));
    }

    /**
     * Each path is followed by a space, so expected strings end in one; no items give "".
     */
    static String paths(Iterator items) {
	StringBuffer buf = new StringBuffer();
	while (items.hasNext()) {
	    buf.append(XPath.toXPath((Item) items.next())).append(' ');
	}
	return buf.toString();
    }

    String docPaths(String text) throws XPathException {
	return paths(compiler.compileDocumentExpression(text).select(doc));
    }

    String eventPaths(String text) throws XPathException {
	return paths(compiler.compileEventExpression(text).select(new DocumentSource(doc, true)));
    }

    @Test
    public void documentExpression() throws Exception {
	// valueOf joins the text of both matches, "A1" and "A2", into "A1A2".
	assertEquals("A1A2", compiler.compileDocumentExpression("/r/n:a").valueOf(doc));
	// The relative expression starts from the document element, giving x values 1 and 2 as "12".
	assertEquals("12", compiler.compileDocumentExpression("n:a/@x").valueOf(doc.getDocumentElement()));
    }

    @Test
    public void eventExpression() throws Exception {
	assertEquals("/r[1]/b[1]/text() ", eventPaths("/r/b/text()"));
	// "/" selects the document itself, shown as the path "/".
	assertEquals("/ ", eventPaths("/"));
	assertEquals("/r[1]/n:a[1] /r[1]/b[1] /r[1]/n:a[2] /r[1]/b[2] ", eventPaths("r/*"));
	assertEquals("/r[1]/n:a[1]/@x /r[1]/n:a[2]/@x /r[1]/b[2]/@y ", eventPaths("/r/*/@*"));
	// The union yields items in document order, not operand order, so @id comes first although it
	// is the middle operand.
	assertEquals("/r[1]/@id /r[1]/n:a[1] /r[1]/n:a[2] /r[1]/b[2]/c[1]/text() ",
		     eventPaths("/r/b/c/text() | /r/@id | r/n:a"));
	// Only c lies three element levels deep.
	assertEquals("/r[1]/b[2]/c[1] ", eventPaths("*/*/*"));
    }

    @Test
    public void unionInDocumentOrder() throws Exception {
	// Document expressions also merge union operands into document order.
	assertEquals("/r[1]/n:a[1] /r[1]/b[1]/text() /r[1]/n:a[2] /r[1]/b[2]/c[1] ",
		     docPaths("/r/b/c | r/n:a | /r/b/text()"));
    }

    @Test
    public void noMatch() throws Exception {
	// selectFirst gives null when nothing matches; both modes give an empty list for a missing
	// attribute.
	assertNull(compiler.compileDocumentExpression("/r/n:b").selectFirst(doc));
	assertEquals("", docPaths("r/*/@z"));
	assertEquals("", eventPaths("r/*/@z"));
    }

    @Test
    public void refusedTexts() {
	// Each refused text is compiled in both modes, and both must throw with the same message.
	String[][] cases = {
	    { "/r/foo()", "Unknown function call foo" },
	    { "/r/text()/b", "Step '/b' following text() function not allowed in subset" },
	};
	for (int i = 0; i < cases.length; i++) {
	    for (int event = 0; event < 2; event++) {
		try {
		    if (event == 0) {
			compiler.compileDocumentExpression(cases[i][0]);
		    } else {
			compiler.compileEventExpression(cases[i][0]);
		    }
		    fail(cases[i][0]);
		} catch (XPathException ex) {
		    assertEquals(cases[i][1], ex.getMessage());
		}
	    }
	}
    }
}
