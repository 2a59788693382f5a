/*
 * The default PipelineableCookie loads the pipeline document with a SAX loader and compiles it. It
 * then attaches a UTF-8 writer destination as the pipeline's end, initializes the pipeline and
 * streams the input document into its start. SAX parser setup failures are rewrapped as
 * XMLException.
 */
package com.lanbevex.xml.netbeans.cookies;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.WriterItemDestination;
import com.lanbevex.xml.pipeline.BasicCompiler;
import com.lanbevex.xml.pipeline.CompileError;
import com.lanbevex.xml.pipeline.MapComponentContext;
import com.lanbevex.xml.pipeline.Pipeline;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.Collections;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * A support for cookies to apply a pipeline on an input XML document.
 *
 * @see PipelineableCookie
 */
public class PipelineableSupport
    implements PipelineableCookie
{
    public void apply(final URI pipelineLocation, final URI inputLocation, final Writer output)
        throws IOException, CompileError, XMLException
    {
        try {
            final BasicCompiler compiler = new BasicCompiler();
            final SAXDocumentLoader loader = new SAXDocumentLoader();
            final Document pdoc = loader.load(pipelineLocation);
            final Pipeline pipe = compiler.compile(pdoc);
            final WriterItemDestination outDest = new WriterItemDestination(output, "UTF-8");
            // The end is attached before the input is generated, so every item produced reaches
            // the writer.
            pipe.setEnd(outDest);
            // The context gets an empty map and a File built from the input URI's scheme-specific
            // part; for file:/tmp/a.xml that file is /tmp/a.xml.
            pipe.init(new MapComponentContext(Collections.EMPTY_MAP, null,
                new File(inputLocation.getSchemeSpecificPart())));
            loader.generate(inputLocation, pipe.getStart());
        }
        catch (final ParserConfigurationException ex) {
            throw new XMLException("Cannot configure SAX parser.", ex);
        }
        catch (final SAXException ex) {
            throw new XMLException("Cannot configure SAX parser.", ex);
        }
    }
}
