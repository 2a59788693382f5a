package com.lanbevex.xml.xslt.xt.xpath;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xslt.xt.ExprContext;
import com.lanbevex.xml.xslt.xt.Variant;

/**
 * An expression whose value is a Variant, evaluated with a node as the current node.
 */
public interface VariantExpr
{
   Variant eval(Item node, ExprContext context) throws XPathException;
}
