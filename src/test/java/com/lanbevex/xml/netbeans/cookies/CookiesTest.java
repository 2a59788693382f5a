/*
 * Checks the pipeline support classes from outside. testApply writes a one-step XSLT pipeline, its
 * stylesheet and an input into a temporary folder, then checks the transformed text.
 * testValidateXML feeds pipeline texts to ValidatePipelineSupport and checks both its boolean
 * result and the messages it hands to the callback.
 */
package com.lanbevex.xml.netbeans.cookies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class CookiesTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Files go under the rule's root, so the pipeline's relative href 's.xsl' finds the stylesheet
     * beside p.xml.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(dir.getRoot(), name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void testApply() throws Exception {
        write("s.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:template match='/'><out><xsl:value-of select='in'/></out></xsl:template></xsl:stylesheet>");
        File pipeline = write("p.xml", "<p:pipeline xmlns:p='urn:lanbevex:pipeline'><p:xslt href='s.xsl'/></p:pipeline>");
        StringWriter out = new StringWriter();
        // Only the pipeline and the input are passed, as URIs; the stylesheet is reached only
        // through the href.
        new PipelineableSupport().apply(pipeline.toURI(), write("in.xml", "<in>world</in>").toURI(), out);
        assertTrue(out.toString(), out.toString().contains("<out>world</out>"));
    }

    private boolean validate(String pipeline, final List messages) {
        InputSource source = new InputSource(new StringReader(pipeline));
        // The system id gives the in-memory source a location, and the first check expects that
        // location in the reported message.
        source.setSystemId("file:/p.xml");
        return new ValidatePipelineSupport(source).validateXML(m -> messages.add(m.getMessage()));
    }

    @Test
    public void testValidateXML() throws Exception {
        List messages = new ArrayList();
        // An empty pipeline validates as true but still reports exactly one message, which names
        // file:/p.xml.
        assertTrue(validate("<p:pipeline xmlns:p='urn:lanbevex:pipeline'/>", messages));
        assertEquals(1, messages.size());
        assertTrue(messages.get(0).toString().contains("file:/p.xml"));

        // An unknown step is a compile error; a document that is not well-formed fails to load.
        messages.clear();
        assertFalse(validate("<p:pipeline xmlns:p='urn:lanbevex:pipeline' xmlns:u='urn:example'>\n"
            + "<u:upper/></p:pipeline>", messages));
        // The step name is checked in the second message, index 1, not the first.
        assertTrue(messages.get(1).toString().contains("u:upper"));
        messages.clear();
        // The root element is never closed, so the text is not well-formed; validation fails with
        // two messages.
        assertFalse(validate("<p:pipeline xmlns:p='urn:lanbevex:pipeline'>", messages));
        assertEquals(2, messages.size());
    }
}
