/*
 * Builds the text of xsl:number as a list of integers, then renders it through a format string.
 * The integers come from the rounded value expression, from counting backwards in document order
 * at level "any", or from climbing ancestors and counting matching siblings at the other levels.
 * matches decides both which nodes count and where counting stops; without count patterns it
 * compares type and name with the current node. preceding supplies siblings nearest first to both
 * counting methods. The numbers are paired with tokens split from the format and sent as one
 * characters item.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Attribute;
import com.lanbevex.xml.infoset.Element;
import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.infoset.Parent;
import com.lanbevex.xml.infoset.ProcessingInstruction;
import com.lanbevex.xml.infoset.XMLException;
import com.lanbevex.xml.xslt.xt.ProcessContext;
import com.lanbevex.xml.xslt.xt.Result;
import com.lanbevex.xml.xslt.xt.conv.FormatTokens;
import com.lanbevex.xml.xslt.xt.xpath.MatchPattern;
import com.lanbevex.xml.xslt.xt.xpath.StringExpr;
import com.lanbevex.xml.xslt.xt.xpath.VariantExpr;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * xsl:number: the value, or the place of the node counted at level single, multiple or any, then
 * formatted by the format tokens. count and from are lists of MatchPattern; without count, nodes
 * of the current node's type and name are counted.
 */
class NumberAction extends ActionBase
{
   /**
    * Only compared with "any" and "single"; any other value, such as "multiple", takes the
    * ancestor loop without stopping at the first match.
    */
   private final String level;
   private final List count;
   private final List from;
   private final VariantExpr value;
   private final StringExpr format;

   NumberAction(URI source, int line, int column, String level, List count, List from,
      VariantExpr value, StringExpr format)
   {
      super(source, line, column);

      this.level = level;
      this.count = count;
      this.from = from;
      this.value = value;
      this.format = format;
   }

   /**
    * Type codes 1, 2 and 5 are cast to Element, Attribute and ProcessingInstruction for their
    * names; every other type gives null, so default counting then compares node type alone.
    */
   private static Object nameOf(Item node)
   {
      switch (node.getType()) {
         case 1:
            return ((Element) node).getName();
         case 2:
            return ((Attribute) node).getName();
         case 5:
            return ((ProcessingInstruction) node).getName();
         default:
            return null;
      }
   }

   private static boolean matches(List patterns, Item node, Item current, ProcessContext context)
      throws XMLException
   {
      // No count patterns: a node counts when it has the current node's type and, if the current
      // node has a name, an equal name. For a current element named item, only preceding item
      // elements count.
      if (patterns == null) {
         Object name = nameOf(current);
         return node.getType() == current.getType() && (name == null || name.equals(nameOf(node)));
      }
      for (Iterator i = patterns.iterator(); i.hasNext();) {
         if (((MatchPattern) i.next()).matches(node, context)) {
            return true;
         }
      }
      return false;
   }

   /**
    * The siblings before node, nearest first.
    */
   private static List preceding(Item node)
   {
      List siblings = new ArrayList();
      // A type 2 node (an attribute, as nameOf casts it) gets no parent here, so it has no
      // preceding siblings and the list stays empty.
      Parent parent = node.getType() == 2 ? null : node.getOrigin();

      for (Iterator i = parent == null ? null : parent.getChildren(); i != null && i.hasNext();) {
         Object sibling = i.next();
         if (sibling == node) {
            break;
         }
         // Inserting at the front reverses the children seen so far, so index 0 is the nearest
         // sibling.
         siblings.add(0, sibling);
      }
      return siblings;
   }

   private int countSiblings(Item node, Item current, ProcessContext context) throws XMLException
   {
      // Starts at 1 for node itself, which the caller has already matched against count; two
      // matching siblings before it give 3.
      int n = 1;
      for (Iterator i = preceding(node).iterator(); i.hasNext();) {
         n += matches(count, (Item) i.next(), current, context) ? 1 : 0;
      }
      return n;
   }

   /**
    * Counts node and the matching nodes before it in document order, back to one that from
    * matches.
    */
   private int countAny(Item node, Item current, ProcessContext context) throws XMLException
   {
      // A node matched by from ends the backward walk; it is counted only if count matches it too.
      if (from != null && matches(from, node, current, context)) {
         return matches(count, node, current, context) ? 1 : 0;
      }
      int n = matches(count, node, current, context) ? 1 : 0;
      // The node before this one in document order is the deepest last descendant of the nearest
      // preceding sibling, found by stepping to the last child until a node has none.
      List before = preceding(node);
      if (!before.isEmpty()) {
         Item last = (Item) before.get(0);
         while (last instanceof Parent && ((Parent) last).hasChildren()) {
            List children = new ArrayList();
            for (Iterator i = ((Parent) last).getChildren(); i.hasNext();) {
               children.add(i.next());
            }
            last = (Item) children.get(children.size() - 1);
         }
         // Each recursive call handles one node walked back, so the recursion is as deep as the
         // number of nodes visited.
         return n + countAny(last, current, context);
      }
      // With no preceding sibling the parent comes next in reverse document order; the root ends
      // the walk.
      return node.getOrigin() == null ? n : n + countAny(node.getOrigin(), current, context);
   }

   public void invoke(ProcessContext context, Item sourceNode, Result result)
      throws XMLException
   {
      List numbers = new ArrayList();

      if (value != null) {
         double d = value.eval(sourceNode, context).convertToNumber();
         // Rounds to the nearest integer, so 2.5 gives 3, and the long is then narrowed to int.
         numbers.add(Integer.valueOf((int) Math.round(d)));
      }
      else if (level.equals("any")) {
         numbers.add(Integer.valueOf(countAny(sourceNode, sourceNode, context)));
      }
      else {
         // Climbs from the source node through its ancestors, stopping at null or a type 0 node;
         // inserting at index 0 puts the outermost count first.
         for (Item node = sourceNode; node != null && node.getType() != 0; node = node.getOrigin()) {
            if (matches(count, node, sourceNode, context)) {
               numbers.add(0, Integer.valueOf(countSiblings(node, sourceNode, context)));
               if (level.equals("single")) {
                  break;
               }
            }
            // from is tested after counting, so an ancestor matched by both count and from is
            // still numbered.
            if (from != null && matches(from, node, sourceNode, context)) {
               break;
            }
         }
      }

      // The format is split into alphanumeric tokens and the separators around them.
      String f = format.eval(sourceNode, context);
      List tokens = new ArrayList();
      List separators = new ArrayList();
      // Each pass adds one separator, possibly empty, then one token, ending when no token
      // follows. For "1.a)" this gives separators "", ".", ")" and tokens "1", "a".
      int i = 0;
      while (i <= f.length()) {
         int start = i;
         while (i < f.length() && !Character.isLetterOrDigit(f.charAt(i))) {
            i++;
         }
         separators.add(f.substring(start, i));
         start = i;
         while (i < f.length() && Character.isLetterOrDigit(f.charAt(i))) {
            i++;
         }
         // No letters or digits remain, so the separator just added is the trailing one.
         if (start == i) {
            break;
         }
         tokens.add(f.substring(start, i));
      }
      // A format with no token, such as "()", gets token "1"; the empty separator pushed to the
      // front makes "()" the trailing separator.
      if (tokens.isEmpty()) {
         tokens.add("1");
         separators.add(0, "");
      }

      StringBuffer text = new StringBuffer(separators.get(0).toString());
      for (int k = 0; k < numbers.size(); k++) {
         // Numbers beyond the token count reuse the last token. Their separator is the one before
         // the last token, or "." when there is only one, so format "1" with numbers 1, 2, 3 gives
         // "1.2.3".
         int t = Math.min(k, tokens.size() - 1);
         if (k > 0) {
            text.append(k < tokens.size() ? separators.get(k) : t > 0 ? separators.get(t) : ".");
         }
         text.append(FormatTokens.getHandler((String) tokens.get(t)).getFormat(null, null)
            .format(((Integer) numbers.get(k)).intValue()));
      }
      // Appends the trailing separator; with no numbers the output is just the leading and
      // trailing separators.
      if (separators.size() > tokens.size()) {
         text.append(separators.get(separators.size() - 1));
      }
      result.send(result.getItemConstructor().createCharacters(text.toString()));
   }
}
