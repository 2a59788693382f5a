/*
 * An expression value that reports whether it is a boolean, number, string or node set. It
 * converts to each of these, and to an object or a predicate.
 */
package com.lanbevex.xml.xslt.xt;

import com.lanbevex.xml.infoset.Item;

import java.util.Iterator;

public interface Variant 
{
   String convertToString();
   boolean convertToBoolean();
   Variant makePermanent();
   
   double convertToNumber();
   boolean convertToPredicate(ExprContext context);

   Object convertToObject();
   
   boolean isBoolean();
   boolean isNumber();
   boolean isString();
   boolean isNodeSet();
   
   Iterator convertToNodeSet();
   Item getBaseNode();
}
