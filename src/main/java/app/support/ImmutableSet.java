/*
 * Read-only set whose equality and hash follow the Set contract, so it compares equal to any Set
 * with the same elements.
 */
package app.support;

import java.util.Iterator;
import java.util.Set;

public abstract class ImmutableSet extends ImmutableCollection implements Set {

   public transient ImmutableList cachedAsList;


   @Override
   public final boolean equals(Object other) {
      if(other != this && other != this) {
         if(other instanceof Set) {
            Set otherSet = (Set)other;
            try {
               // Equal sizes plus containment of every element of the other set mean the same
               // elements.
               if(this.size() == otherSet.size() && this.containsAll(otherSet)) {
                  return true;
               }
            } catch (NullPointerException | ClassCastException e) {
               // Sets that reject the lookup are treated as unequal.
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public final int hashCode() {
      // Order-independent sum of element hashes, with null counting as 0.
      Iterator iterator = this.iterator();
      int hash = 0;

      while(iterator.hasNext()) {
         Object element = iterator.next();
         hash += element != null ? element.hashCode() : 0;
      }

      return hash;
   }
}
