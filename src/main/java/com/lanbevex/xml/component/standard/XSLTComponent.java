/*
 * Runs an XSLT transformation as a pipeline step. The constructor loads and compiles the
 * stylesheet once. init must be called before items arrive, because each document end reads
 * parameters, loader and base from the saved context. Items are gathered into a document by a
 * DocumentDestination; when the document-end item arrives, the compiled transformation runs over
 * that document with a fresh execution context and writes to the output that setOutput set.
 */
package com.lanbevex.xml.component.standard;

import com.lanbevex.xml.component.Component;
import com.lanbevex.xml.component.ComponentContext;
import com.lanbevex.xml.infoset.DestinationSource;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.InfosetFactory;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.ItemConstructor;
import com.lanbevex.xml.infoset.ItemDestination;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.sax.SAXDocumentLoader;
import com.lanbevex.xml.infoset.util.DocumentDestination;
import com.lanbevex.xml.xslt.ExecutionContext;
import com.lanbevex.xml.xslt.Transformation;
import com.lanbevex.xml.xslt.xt.XTCompilerFactory;

import java.net.URI;
import java.util.Iterator;
import java.util.logging.Logger;

/**
 * The p:xslt step. The stylesheet named by href is compiled with the step; each input document is
 * collected and transformed to the output.
 */
class XSLTComponent implements Component {
    Transformation transformation;
    ComponentContext context;
    DestinationSource output;
    DocumentDestination input = new DocumentDestination();

    XSLTComponent(Element step) throws XMLException {
	// The href is resolved against the step element's base URI, so a relative stylesheet path
	// follows the pipeline file.
	URI href = step.getBaseURI().resolve(StandardRegistry.attribute(step, "href"));
	Document stylesheet;
	try {
	    stylesheet = new SAXDocumentLoader().load(href);
	} catch (Exception ex) {
	    throw new XMLException("Cannot load stylesheet " + href + ".", ex);
	}
	transformation = new XTCompilerFactory().createCompiler().compile(stylesheet.getDocumentElement());
    }

    public void init(ComponentContext context) throws XMLException {
	this.context = context;
    }

    public void setOutput(final ItemDestination output) {
	if (output instanceof DestinationSource) {
	    this.output = (DestinationSource) output;
	} else {
	    // The transformation needs a constructor for the items it sends.
	    this.output = new DestinationSource() {
		public void send(Item item) throws XMLException {
		    output.send(item);
		}

		public void setOutputType(Name name) throws XMLException {
		    output.setOutputType(name);
		}

		public ItemConstructor createItemConstructor() {
		    // The wrapped destination's items are made by the default memory infoset.
		    return InfosetFactory.getDefaultInfoset().createItemConstructor();
		}
	    };
	}
    }

    public void send(Item item) throws XMLException {
	input.send(item);
	// Only type 7, the document end, starts a run; every other item just grows the collected
	// document.
	if (item.getType() != 7) {
	    return;
	}
	ExecutionContext run = transformation.createExecutionContext();
	// Every parameter the context can see, a parent's included, is passed to the stylesheet under
	// the same name.
	for (Iterator i = context.getParameterNames(); i.hasNext();) {
	    Name name = (Name) i.next();
	    run.setParameter(name, context.getParameter(name));
	}
	// Without a context loader, no loader is set on the run.
	if (context.getDocumentLoader() != null) {
	    run.setDocumentLoader(context.getDocumentLoader());
	}
	run.setPrimaryResultURI(context.getBase().toURI());
	run.setTracingLog(Logger.getLogger("com.lanbevex.xml.xslt.xt.trace"));
	transformation.apply(run, input.getDocument(), output);
    }

    /**
     * The output type of the input does not concern the transformation.
     */
    public void setOutputType(Name name) {
    }
}
