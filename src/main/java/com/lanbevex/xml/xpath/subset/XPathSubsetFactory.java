/*
 * Hands out subset compilers, either bound to a supplied StaticContext or to a built-in fallback
 * context that every compiler from the same factory instance shares.
 */
package com.lanbevex.xml.xpath.subset;

import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.NamespaceScope;
import com.lanbevex.xml.infoset.util.SimpleNamespaceDataProxy;
import com.lanbevex.xml.xpath.StaticContext;
import com.lanbevex.xml.xpath.XPathCompiler;
import com.lanbevex.xml.xpath.XPathFactory;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

public class XPathSubsetFactory implements XPathFactory {

    /**
     * Fallback context: no in-scope variables, Name.NO_NAMESPACE as base URI, and a namespace
     * scope built with a null parent over a new SimpleNamespaceDataProxy.
     */
    static class NoContext implements StaticContext {
        NamespaceScope noScope =
            new NamespaceScope(null, new SimpleNamespaceDataProxy());

	public URI getBaseURI() { return Name.NO_NAMESPACE; }
	public Collection getInScopeVariables() { return Collections.EMPTY_SET; }
	public NamespaceScope getNamespaceScope() { return noScope; }
    }

    /**
     * Created once per factory, so all newCompiler() calls share it.
     */
    StaticContext noContext = new NoContext();

    public XPathCompiler newCompiler() {
        return new SubsetXPathCompiler(noContext);
    }

    public XPathCompiler newCompiler(StaticContext context) {
        return new SubsetXPathCompiler(context);
    }
}
