/*
 * Picks the nodes to process: the select result, which must be a node-set, else the children of a
 * parent source node, else none. With xsl:sort keys it orders them and then hands them to the
 * context's process with the mode, the evaluated parameters and the body. A null body means
 * template rules of the mode are used.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.Variant;
import com.lanbevex.xml.xslt.xt.xpath.StringExpr;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * xsl:apply-templates, and xsl:for-each when body is set: selects the nodes (by default the
 * children), sorts them by the xsl:sort keys, and processes them.
 */
class ApplyTemplatesAction extends ActionBase
{
   private final VariantExpr select;
   private final Name mode;
   private final Map params;
   private final List sorts;
   private final Action body;

   /**
    * One xsl:sort: data-type and order are attribute value templates, and may be null.
    */
   static class Sort
   {
      VariantExpr select;
      StringExpr dataType;
      StringExpr order;
   }

   ApplyTemplatesAction(URI source, int line, int column, VariantExpr select, Name mode,
      Map params, List sorts, Action body)
   {
      super(source, line, column);

      this.select = select;
      this.mode = mode;
      this.params = params;
      this.sorts = sorts;
      this.body = body;
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      Iterator nodes;

      if (select != null) {
         Variant v = select.eval(sourceNode, context);
         if (!v.isNodeSet()) {
            throw new XMLException("The select expression does not give a node-set.");
         }
         nodes = v.convertToNodeSet();
      }
      else if (sourceNode instanceof Parent) {
         nodes = ((Parent) sourceNode).getChildren();
      }
      else {
         // A source node that is not a parent has no children, so nothing is processed.
         nodes = Collections.EMPTY_LIST.iterator();
      }
      if (!sorts.isEmpty()) {
         nodes = sort(nodes, sourceNode, context);
      }
      // Parameters are evaluated once, against the source node, before any selected node is
      // processed.
      context.process(nodes, mode, evalParams(params, sourceNode, context), body, result);
   }

   private Iterator sort(Iterator nodes, Item sourceNode, ProcessContext context) throws XMLException
   {
      final int n = sorts.size();
      final boolean[] number = new boolean[n];
      final boolean[] descending = new boolean[n];
      List rows = new ArrayList();

      for (int k = 0; k < n; k++) {
         Sort sort = (Sort) sorts.get(k);
         // data-type and order are evaluated once per invocation against the source node, not per
         // sorted node. Any value other than "number" sorts as text, and any value other than
         // "descending" sorts ascending.
         number[k] = sort.dataType != null && sort.dataType.eval(sourceNode, context).equals("number");
         descending[k] = sort.order != null && sort.order.eval(sourceNode, context).equals("descending");
      }
      while (nodes.hasNext()) {
         Item node = (Item) nodes.next();
         // Each row holds the n sort keys followed by its node. For example, with two sorts the
         // layout is [key0, key1, node].
         Object[] row = new Object[n + 1];
         row[n] = node;
         for (int k = 0; k < n; k++) {
            Variant key = ((Sort) sorts.get(k)).select.eval(node, context);
            // Number keys are Doubles compared numerically, and text keys are Strings compared by
            // compareTo. For example "10" sorts before "9" as text but after it as a number.
            row[k] = number[k] ? (Object) Double.valueOf(key.convertToNumber()) : key.convertToString();
         }
         rows.add(row);
      }
      Collections.sort(rows, new Comparator()
      {
         public int compare(Object a, Object b)
         {
            for (int k = 0; k < n; k++) {
               // The first differing key decides, and descending negates only that key's result.
               // Rows equal on every key return 0, and Collections.sort is stable, so they keep
               // their selection order.
               int c = ((Comparable) ((Object[]) a)[k]).compareTo(((Object[]) b)[k]);
               if (c != 0) {
                  return descending[k] ? -c : c;
               }
            }
            return 0;
         }
      });

      // The keys are dropped and only the nodes, at index n, are kept in sorted order.
      List sorted = new ArrayList();
      for (Iterator i = rows.iterator(); i.hasNext();) {
         sorted.add(((Object[]) i.next())[n]);
      }
      return sorted.iterator();
   }
}
