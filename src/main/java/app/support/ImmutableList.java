/*
 * Read-only random-access list whose behaviour is built on size() and get(index) from subclasses
 * such as RegularImmutableList. Searches, equality, hashing and iteration walk indices through
 * get, while every mutator throws UnsupportedOperationException. subList returns this list, the
 * shared empty list or an ImmutableSubList view, and listIterator hands out ImmutableListIterator
 * instances, sharing one for empty lists.
 */
package app.support;

import app.integration.Preconditions;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public abstract class ImmutableList extends ImmutableCollection implements List, RandomAccess {

   /**
    * Shared iterator over RegularImmutableList.EMPTY at position 0, returned by listIterator for
    * any empty list.
    */
   public static final ImmutableListIterator EMPTY_ITERATOR;


   static {
      ImmutableListIterator emptyIterator = new ImmutableListIterator(RegularImmutableList.EMPTY, 0);
      EMPTY_ITERATOR = emptyIterator;
   }

   /**
    * Copies the elements in order into target from slot 0 and returns the count; target must hold
    * at least size() slots.
    */
   @Override
   public int copyIntoArray(Object[] target) {
      int size = this.size();

      for(int index = 0; index < size; ++index) {
         Object element = this.get(index);
         target[index] = element;
      }

      return size;
   }

   /**
    * Structural changes are rejected here, as in addAll, remove and set.
    */
   @Override
   public final void add(int index, Object element) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final boolean addAll(int index, Collection elements) {
      throw new UnsupportedOperationException();
   }

   /**
    * Relies on indexOf, so a null argument is never reported as contained.
    */
   @Override
   public final boolean contains(Object object) {
      boolean found;
      if(this.indexOf(object) >= 0) {
         found = true;
      } else {
         found = false;
      }

      return found;
   }

   /**
    * Equal to any List with the same size and equal elements in the same order, whatever its
    * class.
    */
   @Override
   public final boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof List)) {
         return false;
      } else {
         List otherList = (List)other;
         int size = this.size();
         if(size != otherList.size()) {
            return false;
         } else {
            Object element;
            Object otherElement;
            // Random-access lists are compared by index; others are walked with an iterator in
            // step with this list.
            if(otherList instanceof RandomAccess) {
               for(int index = 0; index < size; ++index) {
                  element = this.get(index);
                  otherElement = otherList.get(index);
                  if(element != otherElement) {
                     if(element == null) {
                        return false;
                     }

                     boolean same = element.equals(otherElement);
                     if(!same) {
                        return false;
                     }
                  }
               }

               return true;
            } else {
               ImmutableListIterator iterator = this.listIterator(0);
               Iterator otherIterator = otherList.iterator();
               do {
                  if(!iterator.hasNext()) {
                     return !otherIterator.hasNext();
                  }

                  if(!otherIterator.hasNext()) {
                     break;
                  }

                  element = iterator.next();
                  otherElement = otherIterator.next();
               } while(element == otherElement || element != null && element.equals(otherElement));

               return false;
            }
         }
      }
   }

   @Override
   public final int hashCode() {
      int size = this.size();
      int hash = 1;

      for(int index = 0; index < size; ++index) {
         // Same formula as List.hashCode: for one element e the result is 31 + e.hashCode().
         hash = hash * 31 + this.get(index).hashCode();
      }

      return hash;
   }

   @Override
   public ImmutableList subList(int fromIndex, int toIndex) {
      // Example on a ten-element list: subList(0, 10) returns this, subList(4, 4) the shared empty
      // list, and subList(2, 5) a three-element view starting at 2.
      Preconditions.checkPositionIndexes(fromIndex, toIndex, this.size());
      int length = toIndex - fromIndex;
      Object result;
      if(length == this.size()) {
         result = this;
      } else if(length == 0) {
         result = RegularImmutableList.EMPTY;
      } else {
         result = new ImmutableSubList(this, fromIndex, length);
      }

      return (ImmutableList)result;
   }

   @Override
   public final int indexOf(Object object) {
      // Null is never searched for and gives -1; otherwise the result is the first index whose
      // element equals the argument, or -1.
      if(object == null) {
         return -1;
      } else {
         int size = this.size();
         int index = 0;
         int result;

         while(true) {
            if(index >= size) {
               result = -1;
               break;
            }

            if(object.equals(this.get(index))) {
               result = index;
               break;
            }

            ++index;
         }

         return result;
      }
   }

   @Override
   public final Iterator iterator() {
      return this.listIterator(0);
   }

   @Override
   public final ImmutableListIterator listIterator(int index) {
      int size = this.size();
      // Position size itself is allowed, meaning an iterator that starts past the last element.
      if(index >= 0 && index <= size) {
         Object result;
         // Empty lists share EMPTY_ITERATOR instead of allocating one.
         if(this.isEmpty()) {
            result = EMPTY_ITERATOR;
         } else {
            result = new ImmutableListIterator(this, index);
         }

         return (ImmutableListIterator)result;
      } else {
         throw new IndexOutOfBoundsException(Preconditions.badIndexMessage(index, size, "index"));
      }
   }

   @Override
   public final int lastIndexOf(Object object) {
      if(object == null) {
         return -1;
      } else {
         // Scans from the end so the highest matching index is found first.
         for(int index = this.size() - 1; index >= 0; --index) {
            if(object.equals(this.get(index))) {
               return index;
            }
         }

         return -1;
      }
   }

   @Override
   public final ListIterator listIterator() {
      return this.listIterator(0);
   }

   @Override
   public final Object remove(int index) {
      throw new UnsupportedOperationException();
   }

   @Override
   public final Object set(int index, Object element) {
      throw new UnsupportedOperationException();
   }
}
