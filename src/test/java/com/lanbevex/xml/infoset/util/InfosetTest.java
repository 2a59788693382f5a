package com.lanbevex.xml.infoset.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.InfosetFactory;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Test;

public class InfosetTest {

    static Document load(String xml) throws Exception {
	return new SAXDocumentLoader().load(new StringReader(xml), URI.create("file:/t.xml"));
    }

    static String write(Element e) throws Exception {
	StringWriter out = new StringWriter();
	XMLWriter.writeElement(e, out);
	return out.toString();
    }

    static Name name(String ns, String local) {
	return new Name(URI.create(ns), local);
    }

    @Test
    public void writerDeclaresNamespaces() throws Exception {
	ItemConstructor c = InfosetFactory.getDefaultInfoset().createItemConstructor();
	Element a = c.createElement(name("urn:x", "a"));
	a.addNamespaceBinding("", URI.create("urn:x"));
	a.appendChild(c.createElement(name("", "b")));
	assertEquals("<a xmlns='urn:x'><b xmlns=''/></a>", write(a));

	Element p = c.createElement(name("urn:x", "a"));
	p.setPrefix("p");
	p.addNamespaceBinding("p", URI.create("urn:x"));
	Element q = c.createElement(name("urn:y", "c"));
	q.setPrefix("p");
	p.appendChild(q);
	assertEquals("<p:a xmlns:p='urn:x'><n0:c xmlns:n0='urn:y'/></p:a>", write(p));

	String xml = "<a xmlns='urn:x' xmlns:p='urn:x'><p:b/></a>";
	StringWriter out = new StringWriter();
	WriterItemDestination dest = new WriterItemDestination(out, null);
	dest.setPreferDefault(true);
	new SAXDocumentLoader().generate(new StringReader(xml), dest);
	assertEquals("<?xml version='1.0' ?>\n<a xmlns:p='urn:x' xmlns='urn:x'><b/></a>\n", out.toString());

	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	XMLWriter.writeDocument(load("<a/>"), "ISO-8859-1", bytes);
	assertEquals("<?xml version='1.0' encoding='ISO-8859-1' ?>\n<a/>", bytes.toString("ISO-8859-1"));
    }

    @Test
    public void loaderBindsNamespacesAndKeepsEveryItem() throws Exception {
	Document doc = load("<a xmlns='urn:x' xmlns:p='urn:p'><p:b p:c='1'/><d xmlns=''/><!--e--><?f g?></a>");
	Element a = doc.getDocumentElement();
	Element b = (Element) a.getChildAt(0);
	Element d = (Element) a.getChildAt(1);
	assertEquals(URI.create("urn:x"), a.getNamespaceScope().getNamespace(""));
	assertEquals("p", b.getPrefix());
	assertEquals("p", b.getAttribute(name("urn:p", "c")).getPrefix());
	assertSame(Name.NO_NAMESPACE, d.getName().getNamespaceName());
	assertSame(Name.NO_NAMESPACE, d.getNamespaceScope().getNamespace(""));
	assertSame("", d.getNamespaceScope().getPrefix(d.getName()));
	assertEquals(4, a.getChildAt(2).getType());
	assertEquals(5, a.getChildAt(3).getType());
	assertSame(a, d.getOrigin());

	File latin = File.createTempFile("latin", ".xml");
	latin.deleteOnExit();
	Files.write(latin.toPath(), "<?xml version='1.0' encoding='ISO-8859-1'?><a>caf\u00e9</a>".getBytes("ISO-8859-1"));
	assertEquals("<a>caf\u00e9</a>", write(new SAXDocumentLoader().load(latin.toURI()).getDocumentElement()));
    }

    @Test
    public void pathsOfDocumentChildrenStartWithOneSlash() throws Exception {
	Document doc = load("<?s x?><!--c--><a><?t?></a>");
	Iterator children = doc.getChildren();
	assertEquals("/processing-instruction()", XPath.toXPath((Item) children.next()));
	assertEquals("/comment()", XPath.toXPath((Item) children.next()));
	assertEquals("/a[1]/processing-instruction()", XPath.toXPath(doc.getDocumentElement().getChildAt(0)));
    }

    @Test
    public void documentSourceRebuildsTheTree() throws Exception {
	Document doc = load("<a xmlns:p='urn:p'><p:b c='1'>t</p:b><!--x--></a>");
	Document copy = DocumentDestination.toDocument(new DocumentSource(doc, false));
	assertNotSame(doc.getDocumentElement(), copy.getDocumentElement());
	assertEquals(write(doc.getDocumentElement()), write(copy.getDocumentElement()));
	copy = DocumentDestination.toDocument(new DocumentSource(doc.getDocumentElement(), true));
	assertEquals(write(doc.getDocumentElement()), write(copy.getDocumentElement()));
	assertThrows(XMLException.class, () -> new DocumentDestination().setOutputType(new Name(null, "text")));
    }

    @Test
    public void seekAndFlushSkipWholeElements() throws Exception {
	DocumentSource source = new DocumentSource(load("<a><b><x/>t</b><c><y/></c><d/></a>"), false);
	source.receive();
	source.receive();
	assertEquals(name("", "c"), source.seek(name("", "c")).getName());
	source.flush(false);
	assertEquals(name("", "d"), ((Element) source.receive()).getName());
	assertNull(source.seek(name("", "z")));
    }

    @Test
    public void itemDiffComparesAttributesAndChildren() throws Exception {
	Document left = load("<a><b x='1' y='2'/><c/></a>");
	StringWriter out = new StringWriter();
	ItemDiff diff = new ItemDiff(left, new PrintWriter(out, true));
	new SAXDocumentLoader().generate(new StringReader("<a><b x=' 1 ' z='3'/></a>"), URI.create("file:/r.xml"), diff);
	String[] lines = out.toString().split("\n");
	assertEquals(3, lines.length);
	assertEquals("<file:/t.xml:1:20: Attribute y only here.", lines[0]);
	assertEquals(">file:/r.xml:1:22: Extra attribute z", lines[1]);
	assertEquals("<file:/t.xml:1:24:  Element c not found.", lines[2]);
    }
}
