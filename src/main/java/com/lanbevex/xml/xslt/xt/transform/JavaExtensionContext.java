/*
 * Exposes the public static methods of the class named at construction as extension functions.
 * available asks only whether a method of that name exists, whatever its arity. call picks the
 * best overload for the actual arguments, converts each argument to its parameter type, and
 * invokes the method reflectively. The class is looked up by name again on every find.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Item;
import com.lanbevex.xml.xpath.XPathException;
import com.lanbevex.xml.xslt.xt.ExtensionContext;
import com.lanbevex.xml.xslt.xt.xpath.VariantImpl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The public static methods of one class as extension functions, for a prefix bound to
 * java:class-name. Arguments are converted to the parameter types; of several methods with the
 * name and argument count, the one whose types fit the arguments best is called.
 */
class JavaExtensionContext implements ExtensionContext
{
   private final String className;

   JavaExtensionContext(String className)
   {
      this.className = className;
   }

   /**
    * A null params means any argument count matches. available uses this to ask only whether the
    * name exists.
    */
   private Method find(String name, Object[] params) throws ClassNotFoundException
   {
      Method[] methods = Class.forName(className).getMethods();
      Method best = null;
      int bestScore = -1;

      for (int i = 0; i < methods.length; i++) {
         Class[] types = methods[i].getParameterTypes();
         if (Modifier.isStatic(methods[i].getModifiers()) && methods[i].getName().equals(name)
            && (params == null || types.length == params.length)) {
            int score = 0;
            for (int k = 0; params != null && k < types.length; k++) {
               // A parameter scores 2 when its type equals the argument's class, with a Double
               // taken as double and a Boolean as boolean. For arguments (Double, String),
               // f(double, String) scores 4 and f(String, String) scores 2.
               score += types[k] == (params[k] instanceof Double ? double.class
                  : params[k] instanceof Boolean ? boolean.class : params[k].getClass()) ? 2 : 0;
            }
            // Even a score of 0 beats the starting -1, so any method with the right name and count
            // can be chosen. A tie keeps the first one in getMethods order, which Java does not
            // fix.
            if (score > bestScore) {
               best = methods[i];
               bestScore = score;
            }
         }
      }
      return best;
   }

   public boolean available(String name)
   {
      try {
         return find(name, null) != null;
      }
      catch (ClassNotFoundException ex) {
         return false;
      }
   }

   public Object call(String name, Item context, Object[] params) throws XPathException
   {
      try {
         Method method = find(name, params);
         // No static method has this name and argument count.
         if (method == null) {
            throw new XPathException("No public static method " + name + " with "
               + params.length + " arguments in " + className + ".");
         }
         Class[] types = method.getParameterTypes();
         Object[] args = new Object[params.length];
         for (int k = 0; k < args.length; k++) {
            // The number is computed up front, even when the parameter type does not use it.
            VariantImpl v = new VariantImpl(params[k]);
            double d = v.convertToNumber();
            Class type = types[k];
            // Numeric targets are cast from the double, so 2.9 becomes int 2 and long 2. Strings
            // and booleans use the variant's own conversions, and every other type receives the
            // argument unchanged.
            args[k] = type == String.class ? v.convertToString()
               : type == double.class || type == Double.class ? Double.valueOf(d)
               : type == float.class || type == Float.class ? Float.valueOf((float) d)
               : type == long.class || type == Long.class ? Long.valueOf((long) d)
               : type == int.class || type == Integer.class ? Integer.valueOf((int) d)
               : type == boolean.class || type == Boolean.class ? Boolean.valueOf(v.convertToBoolean())
               : params[k];
         }
         // The null target works because find returns only static methods.
         return method.invoke(null, args);
      }
      catch (XPathException ex) {
         // XPathExceptions raised above pass through unwrapped. Anything else, including a missing
         // class or the InvocationTargetException that reflection wraps around the method's own
         // exception, becomes an XPathException naming the class and function.
         throw ex;
      }
      catch (Exception ex) {
         throw new XPathException("Extension function " + className + "." + name + " failed: " + ex, ex);
      }
   }
}
