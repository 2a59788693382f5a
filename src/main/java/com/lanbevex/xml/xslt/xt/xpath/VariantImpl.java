package com.lanbevex.xml.xslt.xt.xpath;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.xslt.xt.ExprContext;
import com.lanbevex.xml.xslt.xt.Variant;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jaxen.function.BooleanFunction;
import org.jaxen.function.NumberFunction;
import org.jaxen.function.StringFunction;

/**
 * A value as jaxen gives it: Boolean, Double, String, or a List of items for a node-set. A result
 * tree fragment is a node-set holding its document.
 */
public class VariantImpl implements Variant
{
   private final Object value;

   public VariantImpl(Object value)
   {
      this.value = value instanceof Number && !(value instanceof Double)
         ? Double.valueOf(((Number) value).doubleValue()) : value;
   }

   /**
    * A node-set gives the string value of its first node; for a document, all its text.
    */
   public String convertToString()
   {
      if (isNodeSet()) {
         List nodes = (List) value;
         return nodes.isEmpty() ? "" : InfosetNavigator.stringValue((Item) nodes.get(0));
      }
      return StringFunction.evaluate(value, InfosetNavigator.INSTANCE);
   }

   public boolean convertToBoolean()
   {
      return BooleanFunction.evaluate(value, InfosetNavigator.INSTANCE).booleanValue();
   }

   public Variant makePermanent()
   {
      return this;
   }

   public double convertToNumber()
   {
      return NumberFunction.evaluate(value, InfosetNavigator.INSTANCE).doubleValue();
   }

   public boolean convertToPredicate(ExprContext context)
   {
      return isNumber() ? convertToNumber() == context.getPosition() : convertToBoolean();
   }

   public Object convertToObject()
   {
      return value;
   }

   public boolean isBoolean()
   {
      return value instanceof Boolean;
   }

   public boolean isNumber()
   {
      return value instanceof Double;
   }

   public boolean isString()
   {
      return value instanceof String;
   }

   public boolean isNodeSet()
   {
      return value instanceof List;
   }

   public Iterator convertToNodeSet()
   {
      return isNodeSet() ? ((List) value).iterator() : Collections.EMPTY_LIST.iterator();
   }

   public Item getBaseNode()
   {
      return isNodeSet() && !((List) value).isEmpty() ? (Item) ((List) value).get(0) : null;
   }
}
