/*
 * Compiles a restricted path syntax into tree-walking expression objects and evaluates them
 * against infoset items. DocumentCompiler splits the text on '|', handles a leading '/', and
 * parses the remaining steps left to right into a chain in which each ElementStepExpression holds
 * the step after it. At evaluation the first step runs on the context item and passes its matches
 * as a list into the next step's select(Iterator). OrExpression merges alternative results,
 * RootExpression restarts from the document, and ExpressionBase builds selectFirst and string
 * values on top of each select. A compiler instance holds one replaceable StaticContext, used
 * whenever no local context is passed, and hands event expressions to SubsetEventCompiler.
 */
package com.lanbevex.xml.xpath.subset;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Characters;
import com.lanbevex.xml.infoset.Document;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xpath.DocumentExpression;
import com.lanbevex.xml.xpath.EventExpression;
import com.lanbevex.xml.xpath.StaticContext;
import com.lanbevex.xml.xpath.XPathCompiler;
import com.lanbevex.xml.xpath.XPathException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SubsetXPathCompiler implements XPathCompiler {

    /**
     * Iterator over at most one item; built with null it is an empty iterator, which is how the
     * steps below report no match. Once used up, next() returns null instead of throwing, and
     * remove() does nothing.
     */
    static class SingleNodeIterator implements Iterator {
        Item node;

        SingleNodeIterator(Item node) {
            this.node = node;
        }

        public void remove() {}
        public boolean hasNext() { return node != null; }
        public Object next() {
            Object toReturn = null;
            if (node != null) {
                toReturn = node;
                node = null;
            }
            return toReturn;
        }
    }

    static abstract class ExpressionBase implements DocumentExpression {
        public abstract Iterator select(Item context) throws XPathException;

        /**
         * Takes only the first item the select iterator produces, or null when it produces none.
         */
        public Item selectFirst(Item context) throws XPathException {
            Iterator results = select(context);
            return results.hasNext() ? (Item) results.next() : null;
        }

        /**
         * Concatenates the string values of all selected items in order: a document or element
         * contributes the text of all character items beneath it, an attribute or character item
         * its own text. Type codes outside 0 to 3 add nothing.
         */
        public String valueOf(Item context) throws XPathException {
            Iterator results = select(context);
            StringBuffer buffer = new StringBuffer();
            while (results.hasNext()) {
                Item node = (Item) results.next();
                switch (node.getType()) {
                  case 0:   // document
                  case 1:   // element
                    valueOf(buffer, ((Parent) node).getChildren());
                    break;
                  case 2:   // attribute
                    buffer.append(((Attribute) node).getText());
                    break;
                  case 3:   // characters
                    buffer.append(((Characters) node).getText());
                    break;
                }
            }
            return buffer.toString();
        }

        /**
         * Recursive helper that walks children depth first; it has no attribute case, so only
         * character data under elements and documents is collected. Example: <a>x<b>y</b></a>
         * yields "xy".
         */
        void valueOf(StringBuffer buffer, Iterator nodes) {
            while (nodes.hasNext()) {
                Item node = (Item) nodes.next();
                switch (node.getType()) {
                  case 0:   // document
                  case 1:   // element
                    valueOf(buffer, ((Parent) node).getChildren());
                    break;
                  case 3:   // characters
                    buffer.append(((Characters) node).getText());
                    break;
                }
            }
        }
    }

    /**
     * Union of alternatives: each alternative's results are inserted into one list kept sorted by
     * Item.compareTo.
     */
    static class OrExpression extends ExpressionBase {
        /**
         * Filled by DocumentCompiler in the order the alternatives appear in the text.
         */
        List expressions = new ArrayList();

        void addExpression(DocumentExpression expr) {
            expressions.add(expr);
        }

        public Iterator select(Item context) throws XPathException {
            List results = new ArrayList();
            for (Iterator exprs = expressions.iterator(); exprs.hasNext(); ) {
                DocumentExpression expr = (DocumentExpression) exprs.next();
                for (Iterator values = expr.select(context); values.hasNext(); ) {
                    Item item = (Item) values.next();
                    // Counts leading results that compare less than the new item, so it is
                    // inserted before the first equal or greater one. Example: results [p, r] with
                    // p < q < r gives index 1 and [p, q, r]. Nothing removes items that compare
                    // equal, so an item matched by two alternatives appears twice.
                    int index = 0;
                    for (Iterator beforeResults = results.iterator();
                         beforeResults.hasNext(); ) {
                        Item resultItem = (Item) beforeResults.next();
                        if (resultItem.compareTo(item) < 0) {
                            index++;
                        } else {
                            break;
                        }
                    }
                    results.add(index, item);
                }
            }
            return results.iterator();
        }
    }

    /**
     * Evaluates from the document that owns the context item, for paths starting with '/'.
     */
    static class RootExpression extends ExpressionBase {
        DocumentExpression subexpr;

        RootExpression(DocumentExpression subexpr) {
            this.subexpr = subexpr;
        }

        public Iterator select(Item context) throws XPathException {
            // Parents (documents and elements) expose their document directly; attributes and
            // character items go through getOrigin() first.
            Document doc = (context instanceof Parent) ?
                context.getDocument() :
                context.getOrigin().getDocument();
            // A null subexpression comes from the bare path "/" and selects the document itself.
            return (subexpr == null) ?
                new SingleNodeIterator(doc) : subexpr.select(doc);
        }
    }

    /**
     * A step that can also run against a whole list of context items, which is how an
     * ElementStepExpression feeds its matches to the step after it.
     */
    static interface StepExpression extends DocumentExpression {
        Iterator select(Iterator contextList);
    }

    static class AttributeStepExpression extends ExpressionBase
        implements StepExpression {
        /**
         * Null means "@*", matching every attribute of the element.
         */
        Name name;

        AttributeStepExpression(Name name) {
            this.name = name;
        }

        public Iterator select(Item context) {
            Attribute att = null;
            // Only elements (type 1) carry attributes; any other context gives an empty result.
            if (context.getType() == 1) {
                if (name == null) {
                    return ((Element) context).getAttributes();
                }
                // If getAttribute returns null, att stays null and SingleNodeIterator yields
                // nothing.
                att = ((Element) context).getAttribute(name);
            }
            return new SingleNodeIterator(att);
        }

        /**
         * Gathers the matching attributes of every element in the list, in list order, skipping
         * items that are not elements.
         */
        public Iterator select(Iterator contextList) {
            List matched = new ArrayList();
            while (contextList.hasNext()) {
                Item context = (Item) contextList.next();
                if (context.getType() == 1) {
                    if (name == null) {
                        Iterator atts =
                          ((Element) context).getAttributes();
                        while (atts.hasNext()) {
                            matched.add(atts.next());
                        }
                    } else {
                        Attribute att =
                          ((Element) context).getAttribute(name);
                        if (att != null) {
                            matched.add(att);
                        }
                    }
                }
            }
            return matched.iterator();
        }
    }

    /**
     * Child-element step; a null name means "*", and subexpr, if present, is the next step in the
     * path.
     */
    static class ElementStepExpression extends ExpressionBase
        implements StepExpression {
        Name name;
        StepExpression subexpr;

        ElementStepExpression(Name name, StepExpression subexpr) {
            this.name = name;
            this.subexpr = subexpr;
        }

        /**
         * Appends child elements of a document or element whose name equals name, or all child
         * elements when name is null; other contexts add nothing.
         */
        void eval(List matched, Item context) {
            if (context instanceof Parent) {
                for (Iterator children = ((Parent) context).getChildren();
                     children.hasNext(); ) {
                    Item child = (Item) children.next();
                    if (child.getType() == 1 &&
                        (name == null ||
                         ((Element) child).getName().equals(name))) {
                        matched.add(child);
                    }
                }
            }
        }

        public Iterator select(Item context) {
            List matched = new ArrayList();
            eval(matched, context);
            // With no matches the chain stops here and subexpr is never called, so later steps
            // never receive an empty list.
            if (matched.size() == 0) return new SingleNodeIterator(null);
            // Otherwise the matches become the context list of the next step, so for "a/b" this
            // step finds the a children and the nested step returns their b children.
            return (subexpr == null) ? matched.iterator() :
                subexpr.select(matched.iterator());
        }

        /**
         * Accumulates matches from every context item first, then hands the combined list onward
         * in one call.
         */
        public Iterator select(Iterator contextList) {
            List matched = new ArrayList();
            while (contextList.hasNext()) {
                Item context = (Item) contextList.next();
                eval(matched, context);
            }
            if (matched.size() == 0) return new SingleNodeIterator(null);
            return (subexpr == null) ? matched.iterator() :
                subexpr.select(matched.iterator());
        }
    }

    /**
     * Terminal step for text(): selects the character children (type 3) of each document or
     * element context and never has a following step.
     */
    static class TextStepExpression extends ExpressionBase
        implements StepExpression {
        void eval(List matched, Item context) {
            if (context instanceof Parent) {
                for (Iterator children = ((Parent) context).getChildren();
                     children.hasNext(); ) {
                    Item child = (Item) children.next();
                    if (child.getType() == 3) {
                        matched.add(child);
                    }
                }
            }
        }

        public Iterator select(Item context) {
            List matched = new ArrayList();
            eval(matched, context);
            if (matched.size() == 0) return new SingleNodeIterator(null);
            return matched.iterator();
        }

        public Iterator select(Iterator contextList) {
            List matched = new ArrayList();
            while (contextList.hasNext()) {
                Item context = (Item) contextList.next();
                eval(matched, context);
            }
            if (matched.size() == 0) return new SingleNodeIterator(null);
            return matched.iterator();
        }
    }

    /**
     * Recursive parser over plain strings; it builds the expression tree and throws XMLException
     * for syntax outside the subset.
     */
    static class DocumentCompiler {
        static DocumentExpression compile(StaticContext context, String expression)
            throws XMLException {
            // Trimming first means surrounding whitespace neither becomes part of a step name nor
            // stops an empty expression from being rejected.
            expression = expression.trim();
            // Any '|' makes the whole expression a union before '/' or steps are looked at; each
            // alternative is compiled by a recursive call on text that contains no '|'.
            int or = expression.indexOf('|');
            if (or >= 0) {
                OrExpression orexpr = new OrExpression();
                String subexpr = expression.substring(0, or);
                // Trace for "a|b": subexpr is "a" and is added; the rest becomes "b" with no
                // further '|', so subexpr is "b"; after adding it, or is negative and the loop
                // ends. An empty alternative, as in "a|", reaches the empty-path check below and
                // throws.
                do {
                    orexpr.addExpression(compile(context, subexpr));
                    if (or >= 0) {
                        expression = expression.substring(or + 1);
                        or = expression.indexOf('|');
                        subexpr = or < 0 ? expression : expression.substring(0, or);
                    } else {
                        subexpr = null;
                    }
                } while (subexpr != null);
                return orexpr;
            } else if (expression.length() == 0) {
                throw new XMLException("Empty path not allowed in subset");
            } else if (expression.charAt(0) == '/') {
                // Strips the leading '/' and parses the rest relative to the document; for "/" the
                // rest is empty, the parse returns null and the root expression selects the
                // document.
                return new RootExpression(parseExpression(context,
                                                          expression.substring(1)));
            } else {
                return parseExpression(context, expression);
            }
        }

        private static DocumentExpression parseExpression(StaticContext context,
                                                          String expr)
            throws XMLException {

            // Null here signals a path with no steps; compile only reaches this with empty text
            // after a leading '/'.
            if (expr.length() == 0) return null;

            // A leading '@' makes the first step an attribute step; anything else is an element
            // name or a function call.
            if (expr.charAt(0) == '@') {
                return parseAttributeStep(context, expr);
            } else {
                return parseElementOrFunctionStep(context, expr);
            }
        }

        private static StepExpression parseAttributeStep(StaticContext context,
                                                         String expr)
            throws XMLException {
            // Only the exact form "@*" is a wildcard; otherwise the text after '@' is expanded as
            // a qualified name through the context's namespace scope.
            if (expr.equals("@*")) {
                return new AttributeStepExpression(null);
            } else {
                return new AttributeStepExpression(
                    context.getNamespaceScope().expandName(expr.substring(1), false));
            }
        }

        /**
         * Same dispatch as parseExpression but typed as StepExpression, since steps after the
         * first must accept a context list.
         */
        private static StepExpression parseStep(StaticContext context, String expr)
            throws XMLException {

            if (expr.length() == 0) return null;

            if (expr.charAt(0) == '@') {
                return parseAttributeStep(context, expr);
            } else {
                return parseElementOrFunctionStep(context, expr);
            }
        }

        private static StepExpression parseElementOrFunctionStep(StaticContext context,
                                                                 String expr)
            throws XMLException {
            // Scans to the first '(' or '/', whichever comes first, to split off the current step.
            int len = expr.length();
            int end = 0;
            for (; end < len; end++) {
                char ch = expr.charAt(end);
                if (ch == '(' || ch == '/') break;
            }
            if (end == len) {       // Ordinary element step
                return parseElementStep(context, expr, null);
            } else if (expr.charAt(end) == '/') {
                return parseElementStep(context,
                                        expr.substring(0, end),
                                        expr.substring(end + 1));
            } else if (end + 1 < len &&
                       expr.charAt(end + 1) == ')' &&
                       expr.startsWith("text(")) {
                // Only "text()" itself is accepted; anything after the closing parenthesis, as in
                // "text()/x", is rejected. A path such as "a/text()" arrives here with just
                // "text()" because the '/' split happens first.
                if (len > end + 2) {
                    throw new XMLException("Step '" + expr.substring(end + 2) +
                                           "' following text() function not allowed in subset");
                }
                return new TextStepExpression();
            } else {
                // Any other '(' form, such as "text(x)" or "count()", is reported with the text
                // before '('.
                throw new XMLException("Unknown function call " +
                                       expr.substring(0, end));
            }
        }

        private static StepExpression parseElementStep(StaticContext context,
                                                       String qname,
                                                       String subexpr)
            throws XMLException {
            // An empty remainder, from a trailing '/' as in "a/", is treated the same as no
            // further step.
            if (subexpr == null || subexpr.length() == 0) {
                // "*" becomes a null name, which ElementStepExpression treats as matching every
                // child element.
                if (qname.equals("*")) {
                    return new ElementStepExpression(null, null);
                } else {
                    return new ElementStepExpression(
                        context.getNamespaceScope().expandName(qname, false),
                        null);
                }
            } else {
                // The remainder is parsed recursively, so "a/b/@c" builds element step a holding
                // element step b holding attribute step c.
                if (qname.equals("*")) {
                    return new ElementStepExpression(null,
                                                     parseStep(context, subexpr));
                } else {
                    return new ElementStepExpression(
                        context.getNamespaceScope().expandName(qname, false),
                        parseStep(context, subexpr));
                }
            }
        }
    }

    /**
     * Context used by the single-argument compile methods; replaced by setStaticContext.
     */
    StaticContext context;

    public SubsetXPathCompiler(StaticContext context) {
	this.context = context;
    }

    public DocumentExpression compileDocumentExpression(String expression)
        throws XPathException {
	// Parser errors arrive as XMLException and are rethrown as XPathException keeping the message
	// and cause.
	try {
	    return DocumentCompiler.compile(context, expression);
	} catch (XMLException ex) {
	    throw new XPathException(ex.getMessage(), ex);
	}
    }

    /**
     * Compiles against the given context for this call only; the stored context is unchanged.
     */
    public DocumentExpression compileDocumentExpression(StaticContext localContext,
							String expression)
	throws XPathException {
	try {
	    return DocumentCompiler.compile(localContext, expression);
	} catch (XMLException ex) {
	    throw new XPathException(ex.getMessage(), ex);
	}
    }

    /**
     * Event expressions are compiled by SubsetEventCompiler rather than DocumentCompiler, using
     * the stored context.
     */
    public EventExpression compileEventExpression(String expression)
	throws XPathException {
	return SubsetEventCompiler.compile(context, expression);
    }

    public EventExpression compileEventExpression(StaticContext localContext,
						  String expression)
	throws XPathException {
	return SubsetEventCompiler.compile(localContext, expression);
    }

    public StaticContext getStaticContext() {
	return context;
    }

    /**
     * Affects only later compile calls; document expressions already compiled keep the names they
     * expanded at parse time.
     */
    public void setStaticContext(StaticContext context) {
	this.context = context;
    }
}
