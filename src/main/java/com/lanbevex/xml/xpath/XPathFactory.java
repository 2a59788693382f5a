/*
 * Creates XPath compilers, with or without an initial static context.
 */
package com.lanbevex.xml.xpath;

public interface XPathFactory {
    XPathCompiler newCompiler();
    XPathCompiler newCompiler(StaticContext context);
}
