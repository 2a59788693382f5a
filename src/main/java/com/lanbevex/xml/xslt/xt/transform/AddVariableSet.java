/*
 * Presents a collection of variable names as another collection plus one more name, var, without
 * copying the other collection. Only queries work: contains, containsAll, size and isEmpty.
 * Adding, removing, clearing, iterating and toArray throw UnsupportedOperationException.
 */
package com.lanbevex.xml.xslt.xt.transform;

import com.lanbevex.xml.infoset.Name;

import java.util.Collection;
import java.util.Iterator;

class AddVariableSet implements Collection
{
   private final Name var;
   private final Collection set;

   AddVariableSet(Name var, Collection set)
   {
      this.var = var;
      this.set = set;
   }

   /**
    * Calls equals on the argument, so a null name throws NullPointerException.
    */
   public boolean contains(Object name)
   {
      return name.equals(var) || set.contains(name);
   }

   public boolean add(Object obj)
   {
      throw new UnsupportedOperationException(
         "This collection (AddVariableSet) is immutable.");
   }

   public boolean addAll(Collection collection)
   {
      throw new UnsupportedOperationException(
         "This collection (AddVariableSet) is immutable.");
   }

   public void clear()
   {
      throw new UnsupportedOperationException(
         "This collection (AddVariableSet) is immutable.");
   }

   /**
    * When the collection holds var, each of its elements must be var or be in set; otherwise set
    * alone decides. Example with var x and set {y}: {x, y} passes the loop and returns true, {x,
    * z} fails on z, and {y} goes to set.containsAll.
    */
   public boolean containsAll(Collection collection)
   {
      if (collection.contains(var)) {
         for (Iterator values = collection.iterator(); values.hasNext(); ) {
            Object value = values.next();
            if (!set.contains(value) && !value.equals(var)) {
               return false;
            }
         }
      }

      return collection.contains(var) || set.containsAll(collection);
   }

   /**
    * Never empty, because var is always counted.
    */
   public boolean isEmpty()
   {
      return false;
   }

   public Iterator iterator()
   {
      throw new UnsupportedOperationException(
         "iterator() on AddVariableSet is not implemented.");
   }

   public boolean remove(Object obj)
   {
      throw new UnsupportedOperationException(
         "This collection (AddVariableSet) is immutable.");
   }

   public boolean removeAll(Collection collection)
   {
      throw new UnsupportedOperationException(
         "This collection (AddVariableSet) is immutable.");
   }

   public boolean retainAll(Collection collection)
   {
      throw new UnsupportedOperationException(
         "This collection (AddVariableSet) is immutable.");
   }

   /**
    * Counts var as one on top of the size of set.
    */
   public int size()
   {
      return set.size() + 1;
   }

   public Object[] toArray()
   {
      throw new UnsupportedOperationException(
         "toArray() on AddVariableSet is not implemented.");
   }

   public Object[] toArray(Object[] obj)
   {
      throw new UnsupportedOperationException(
         "toArray() on AddVariableSet is not implemented.");
   }
}
