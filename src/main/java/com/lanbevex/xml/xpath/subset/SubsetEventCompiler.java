package com.lanbevex.xml.xpath.subset;

import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.ItemSource;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.infoset.util.DocumentDestination;
import com.lanbevex.xml.xpath.DocumentExpression;
import com.lanbevex.xml.xpath.EventExpression;
import com.lanbevex.xml.xpath.StaticContext;
import com.lanbevex.xml.xpath.XPathException;

import java.util.Iterator;

/**
 * Compiles the subset for item streams. The stream is built into a document, whose items are the
 * streamed ones, and the document expression runs on it; its results are already in document
 * order, which is stream order.
 */
class SubsetEventCompiler {

    static EventExpression compile(StaticContext context, String expression)
	throws XPathException {
	final DocumentExpression expr =
	    new SubsetXPathCompiler(context).compileDocumentExpression(expression);
	return new EventExpression() {
	    public Iterator select(ItemSource source) throws XPathException {
		Document doc;
		try {
		    doc = DocumentDestination.toDocument(source);
		} catch (XMLException ex) {
		    throw new XPathException(ex.getMessage(), ex);
		}
		return expr.select(doc);
	    }
	};
    }
}
