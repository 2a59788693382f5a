/*
 * Compiles expression text into tree-evaluated or stream-evaluated expressions, each with or
 * without an explicit static context. A compiler also holds a static context that can be read and
 * replaced.
 */
package com.lanbevex.xml.xpath;

public interface XPathCompiler {
    DocumentExpression compileDocumentExpression(String expression) throws XPathException;
    DocumentExpression compileDocumentExpression(StaticContext context, String expression)
	throws XPathException;
    EventExpression compileEventExpression(String expression) throws XPathException;
    EventExpression compileEventExpression(StaticContext context, String expression)
	throws XPathException;
    StaticContext getStaticContext();
    void setStaticContext(StaticContext context);
}
