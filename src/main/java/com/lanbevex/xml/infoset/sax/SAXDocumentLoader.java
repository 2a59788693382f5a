/*
 * Parses XML with a SAX XMLReader and turns the parse events into infoset items, which go to an
 * ItemDestination or are gathered into a Document by the load methods. Every load and generate
 * overload ends in generate(InputSource, ItemDestination). That method gets a fresh reader from
 * the XMLReaderInstantiator on each call, turns on namespace processing, turns off external
 * entities, and attaches a new SAXEventGenerator as both content and lexical handler. The Infoset
 * used to build items starts as InfosetFactory's default and can be replaced with setInfoset
 * before a parse. SAX and parser-configuration failures reach the caller as XMLException.
 */
package com.lanbevex.xml.infoset.sax;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.DocumentLoader;
import com.lanbevex.xml.infoset.Infoset;
import com.lanbevex.xml.infoset.InfosetFactory;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.util.DocumentDestination;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

public class SAXDocumentLoader implements DocumentLoader {

    /**
     * Supplies the XMLReader for a parse; generate asks for a new one on every call, so no reader
     * is shared between parses.
     */
    public static interface XMLReaderInstantiator {
	XMLReader newInstance() throws SAXException, ParserConfigurationException;
    }

    /**
     * Adapts a JAXP SAXParserFactory to XMLReaderInstantiator by building a new SAXParser for each
     * request and returning that parser's reader.
     */
    static class PFactoryXMLReaderFactory implements XMLReaderInstantiator {
	SAXParserFactory parserFactory;

	PFactoryXMLReaderFactory(SAXParserFactory pfactory) {
	    parserFactory = pfactory;
	}

	public XMLReader newInstance() throws SAXException, ParserConfigurationException {
	    SAXParser parser = parserFactory.newSAXParser();
	    return parser.getXMLReader();
	}
    }

    XMLReaderInstantiator factory;
    /**
     * Infoset whose item constructor generate uses; it is read at each generate call, so
     * setInfoset takes effect from the next parse.
     */
    Infoset infoset;

    public SAXDocumentLoader() throws ParserConfigurationException, SAXException {
	// Uses the JAXP factory lookup to pick the platform's SAX parser.
	this(SAXParserFactory.newInstance());
    }

    public SAXDocumentLoader(SAXParserFactory pfactory) throws ParserConfigurationException, SAXException {
	this(new PFactoryXMLReaderFactory(pfactory));
    }

    public SAXDocumentLoader(XMLReaderInstantiator factory) {
	this.factory = factory;
	this.infoset = InfosetFactory.getDefaultInfoset();
    }

    public void setInfoset(Infoset infoset) {
	this.infoset = infoset;
    }

    /**
     * No system id is set on the InputSource here, so the document URI depends only on what the
     * parser's locator reports.
     */
    public Document load(Reader input) throws IOException, XMLException {
	DocumentDestination docBuilder = new DocumentDestination();
	generate(input, docBuilder);
	return docBuilder.getDocument();
    }

    public Document load(Reader input, URI baseURI) throws IOException, XMLException {
	DocumentDestination docBuilder = new DocumentDestination();
	generate(input, baseURI, docBuilder);
	return docBuilder.getDocument();
    }

    public Document load(URI uri) throws IOException, XMLException {
	DocumentDestination docBuilder = new DocumentDestination();
	generate(uri, docBuilder);
	return docBuilder.getDocument();
    }

    public void generate(URI uri, ItemDestination dest) throws IOException, XMLException {
	// The parser receives the bytes, so it decodes them as the document declares. The stream is
	// closed in the finally block even when parsing fails.
	InputStream in = new BufferedInputStream(uri.toURL().openStream());
	try {
	    InputSource is = new InputSource(in);
	    // The system id is what SAXEventGenerator.startDocument reads back from the locator as the
	    // document URI.
	    is.setSystemId(uri.toString());
	    generate(is, dest);
	} finally {
	    in.close();
	}
    }

    public void generate(Reader source, URI baseURI, ItemDestination dest) throws IOException, XMLException {
	InputSource is = new InputSource(source);
	// baseURI must not be null, because its string form becomes the system id.
	is.setSystemId(baseURI.toString());
	generate(is, dest);
    }

    public void generate(Reader source, ItemDestination dest) throws IOException, XMLException {
	generate(new InputSource(source), dest);
    }

    public void generate(InputSource source, ItemDestination dest) throws IOException, XMLException {
	try {
	    XMLReader reader = factory.newInstance();
	    // Namespace processing makes the reader report namespace URIs and local names and call
	    // startPrefixMapping, which the generator needs to build names and namespace bindings.
	    reader.setFeature("http://xml.org/sax/features/namespaces", true);
	    // external entities are not resolved
	    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    // A new generator for each parse means buffered text and pending namespace state never
	    // carry over from a previous document.
	    SAXEventGenerator generator = new SAXEventGenerator();
	    generator.setItemConstructor(infoset.createItemConstructor());
	    generator.setItemDestination(dest);
	    reader.setContentHandler(generator);
	    // Registering the lexical handler is what delivers comments and DTD boundaries to the
	    // generator; a reader that rejects this property throws a SAXException, which is reported
	    // through the branch below.
	    reader.setProperty("http://xml.org/sax/properties/lexical-handler", generator);
	    reader.parse(source);
	} catch (SAXParseException ex) {
	    // The parser's message is kept whether or not the parse error wraps an inner exception.
	    if (ex.getException() == null) {
		throw new XMLException(ex.getMessage());
	    } else {
		throw new XMLException(ex.getMessage(), ex.getException());
	    }
	} catch (SAXException ex) {
	    // Handler errors arrive wrapped in SAXException. An XMLException raised while building or
	    // sending items is rethrown unchanged, other causes are wrapped, and a SAXException with
	    // no cause becomes the cause itself.
	    Exception cause = ex.getException();
	    if (cause == null) {
		throw new XMLException(ex.getMessage(), ex);
	    } else if (cause instanceof XMLException) {
		throw (XMLException) cause;
	    } else {
		throw new XMLException(ex.getMessage(), cause);
	    }
	} catch (ParserConfigurationException ex) {
	    throw new XMLException("SAX configuration error: " + ex.getMessage(), ex);
	}
    }
}
