/*
 * Tests BasicCompiler, which turns a loaded pipeline specification into a Pipeline, and
 * MapComponentContext, which supplies parameters and a base directory. A compiled pipeline is used
 * in this order: init with a context, then events generated into getStart, with output arriving at
 * the destination given to setEnd. The XSLT test runs both orders of setEnd and init. The error
 * test checks the CompileError texts and causes, and the last test checks how a context falls back
 * to its parent.
 */
package com.lanbevex.xml.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.WriterItemDestination;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BasicCompilerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    Document spec(String root, String steps) throws Exception {
	File f = dir.newFile();
	Files.writeString(f.toPath(), "<" + root + " xmlns:p='urn:lanbevex:pipeline' xmlns:u='urn:example'>\n"
	    + steps + "</" + root + ">");
	return new SAXDocumentLoader().load(f.toURI());
    }

    @Test
    public void testXsltStep() throws Exception {
	Files.writeString(new File(dir.getRoot(), "s.xsl").toPath(),
	    "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
	    + "<xsl:param name='greeting'/><xsl:template match='/'>"
	    + "<out><xsl:value-of select='concat($greeting, \" \", in)'/></out></xsl:template></xsl:stylesheet>");
	// The name has no namespace, matching xsl:param name='greeting', so the output should read
	// "hello world".
	Map parameters = Collections.singletonMap(new Name(null, "greeting"), "hello");
	// bpipe sets the end after init, PipelineableSupport before.
	for (int setEndFirst = 0; setEndFirst < 2; setEndFirst++) {
	    Pipeline pipe = new BasicCompiler().compile(spec("p:pipeline", "<p:xslt href='s.xsl'/>"));
	    StringWriter out = new StringWriter();
	    WriterItemDestination end = new WriterItemDestination(out, "UTF-8");
	    if (setEndFirst == 1) {
		pipe.setEnd(end);
	    }
	    // The base directory is the folder where s.xsl and the spec file were written.
	    pipe.init(new MapComponentContext(parameters, null, dir.getRoot()));
	    if (setEndFirst == 0) {
		pipe.setEnd(end);
	    }
	    // Parsed events of the input are pushed into the pipeline's start; the result is written
	    // to the StringWriter.
	    new SAXDocumentLoader().generate(new StringReader("<in>world</in>"), pipe.getStart());
	    // trim and endsWith let the check pass whatever declaration comes before the element and
	    // whatever whitespace follows it.
	    assertTrue(out.toString(), out.toString().trim().endsWith("<out>hello world</out>"));
	}
    }

    @Test
    public void testCompileErrors() throws Exception {
	try {
	    new BasicCompiler().compile(spec("p:pipeline", "\n<u:nosuch/>"));
	    fail();
	} catch (CompileError e) {
	    assertEquals("Unknown step u:nosuch at line 3.", e.getMessage());
	}
	try {
	    new BasicCompiler().compile(spec("u:pipeline", ""));
	    fail();
	} catch (CompileError e) {
	    assertEquals("The root u:pipeline at line 1 is not p:pipeline.", e.getMessage());
	}
	try {
	    // p:xslt without href is rejected with a CompileError whose cause is an XMLException.
	    new BasicCompiler().compile(spec("p:pipeline", "<p:xslt/>"));
	    fail();
	} catch (CompileError e) {
	    assertTrue(e.getCause() instanceof XMLException);
	}
    }

    @Test
    public void testParametersFallBackToParent() {
	Name a = new Name(null, "a");
	Name b = new Name(null, "b");
	Map top = new HashMap();
	top.put(a, "1");
	top.put(b, "2");
	MapComponentContext parent = new MapComponentContext(top, null, dir.getRoot());
	// The child maps only a to "3" and has the first context as parent. a resolves locally, b
	// falls back to the parent's "2", and c, found in neither, gives null.
	MapComponentContext context = new MapComponentContext(Collections.singletonMap(a, "3"), parent, dir.getRoot());
	assertEquals("3", context.getParameter(a));
	assertEquals("2", context.getParameter(b));
	assertNull(context.getParameter(new Name(null, "c")));
	// Names are collected into a set, so the check shows both levels are visited. It cannot show
	// whether a is reported once or twice.
	Set names = new HashSet();
	for (Iterator i = context.getParameterNames(); i.hasNext();) {
	    names.add(i.next());
	}
	assertEquals(top.keySet(), names);
    }
}
