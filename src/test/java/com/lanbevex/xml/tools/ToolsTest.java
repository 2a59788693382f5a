/*
 * Runs the command-line tools xparse, diff and bpipe through doMain, which returns an exit status
 * instead of exiting, and compares the files they write. Status 0 means success or no difference,
 * and 1 means bad input, a difference found or bad arguments. Each tool writes to the file named
 * after -f, and test files are created under the temporary folder and passed by path.
 */
package com.lanbevex.xml.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Returns a path string because the tools take file paths as arguments.
     */
    String file(String name, String text) throws IOException {
	File f = new File(tmp.getRoot(), name);
	Files.writeString(f.toPath(), text);
	return f.getPath();
    }

    String read(String path) throws IOException {
	return Files.readString(new File(path).toPath());
    }

    @Test
    public void xparseWritesTheDocumentBack() throws IOException {
	String in = file("in.xml", "<!DOCTYPE a [<!--d-->]><a xmlns='urn:x' xmlns:p='urn:p' p:q=\"'&amp;\"><!--c--><?t d?><b xmlns=''>&lt;</b></a>");
	String out = new File(tmp.getRoot(), "out.xml").getPath();
	assertEquals(0, new xparse().doMain(new String[] {"-s", "-f", out, in}));
	// Expected output: the DOCTYPE with its comment is dropped, and the namespace declarations
	// come after the attribute. The apostrophe inside the single-quoted value becomes &apos;, &lt;
	// stays escaped, and the file ends with a newline.
	assertEquals("<?xml version='1.0' encoding='UTF-8' ?>\n"
		     + "<a p:q='&apos;&amp;' xmlns:p='urn:p' xmlns='urn:x'><!--c--><?t d?><b xmlns=''>&lt;</b></a>\n", read(out));
	// A mismatched end tag makes xparse return 1.
	assertEquals(1, new xparse().doMain(new String[] {"-o", file("bad.xml", "<a><b></a>")}));
    }

    @Test
    public void diffReportsEachDifference() throws IOException {
	String left = file("l.xml", "<!--p--><a x='1'>\n<b/><!--c-->t</a>");
	String right = file("r.xml", "<a x='2'>\n<b/><e/>u</a>");
	String report = new File(tmp.getRoot(), "report.txt").getPath();
	// Comparing a file with itself gives status 0 and an empty report.
	assertEquals(0, new diff().doMain(new String[] {"-f", report, left, left}));
	assertEquals("", read(report));
	// Five differences give status 1. Lines starting '>' point into the right file and lines
	// starting '<' into the left, each as file:line:column. The comment before the left root
	// produces no line of its own.
	assertEquals(1, new diff().doMain(new String[] {"-f", report, left, right}));
	String[] lines = read(report).split("\n");
	assertEquals(5, lines.length);
	assertTrue(lines[0], lines[0].startsWith(">file:") && lines[0].endsWith("r.xml:1:10: Attribute x has a different value."));
	assertTrue(lines[1], lines[1].startsWith("<") && lines[1].endsWith("l.xml:2:13:  Extra comment."));
	assertTrue(lines[2], lines[2].startsWith("<") && lines[2].endsWith("l.xml:2:18:  Extra characters."));
	assertTrue(lines[3], lines[3].startsWith(">") && lines[3].endsWith("r.xml:2:9:  Element e not found."));
	assertTrue(lines[4], lines[4].startsWith(">") && lines[4].endsWith("r.xml:2:14:  Extra characters."));
    }

    @Test
    public void bpipeRunsASpecification() throws IOException {
	file("s.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
	     + "<xsl:param name='who'/><xsl:template match='/'><hi to='{$who}'/></xsl:template></xsl:stylesheet>");
	String spec = file("spec.xml", "<p:pipeline xmlns:p='urn:lanbevex:pipeline'><p:xslt href='s.xsl'/></p:pipeline>");
	String in = file("in.xml", "<a/>");
	String out = new File(tmp.getRoot(), "out.xml").getPath();
	// The trailing who=me sets the stylesheet parameter who, which the template writes into the to
	// attribute.
	assertEquals(0, new bpipe().doMain(new String[] {"-f", out, spec, in, "who=me"}));
	assertEquals("<?xml version='1.0' encoding='UTF-8' ?>\n<hi to='me'/>\n", read(out));
	String unknown = file("unknown.xml", "<p:pipeline xmlns:p='urn:lanbevex:pipeline'><p:nothing/></p:pipeline>");
	// A spec with an unknown step makes bpipe return 1.
	assertEquals(1, new bpipe().doMain(new String[] {"-n", unknown, in}));
    }

    @Test
    public void commandLineRefusesBadArguments() throws IOException {
	String doc = file("d.xml", "<a/>");
	// An unknown option, a repeated -f and a -f with no value all give 1. So do diff with one file
	// or with three files, while -h gives 0.
	assertEquals(1, new xparse().doMain(new String[] {"-z", doc}));
	assertEquals(1, new xparse().doMain(new String[] {"-f", "x", "-f", "y", doc}));
	assertEquals(1, new xparse().doMain(new String[] {"-f"}));
	assertEquals(1, new diff().doMain(new String[] {doc}));
	assertEquals(1, new diff().doMain(new String[] {doc, doc, doc}));
	assertEquals(0, new diff().doMain(new String[] {"-h"}));
    }
}
