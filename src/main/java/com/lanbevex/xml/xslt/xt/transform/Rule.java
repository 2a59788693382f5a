package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Name;
import com.lanbevex.xml.xslt.xt.Action;
import com.lanbevex.xml.xslt.xt.xpath.MatchPattern;

/**
 * A template, or one alternative of its match pattern. Import precedence prec is higher for a
 * stylesheet than for all it imports, whose precedences run from low to prec - 1. Rules sort
 * best first: by precedence, priority, then the later one.
 */
class Rule implements Comparable
{
   final MatchPattern pattern;
   final Name mode;
   final double priority;
   final int prec;
   final int low;
   final int order;
   final Action action;

   Rule(MatchPattern pattern, Name mode, double priority, int prec, int low, int order,
      Action action)
   {
      this.pattern = pattern;
      this.mode = mode;
      this.priority = priority;
      this.prec = prec;
      this.low = low;
      this.order = order;
      this.action = action;
   }

   public int compareTo(Object obj)
   {
      Rule other = (Rule) obj;

      if (prec != other.prec) {
         return other.prec - prec;
      }
      if (priority != other.priority) {
         return priority > other.priority ? -1 : 1;
      }
      return other.order - order;
   }
}
