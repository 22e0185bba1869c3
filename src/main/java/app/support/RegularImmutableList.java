/*
 * Array-backed immutable list holding its elements in the first length slots of elements; offsets
 * run from 0 to length and internalArray exposes the backing array itself.
 */
package app.support;

import app.integration.Preconditions;

public final class RegularImmutableList extends ImmutableList {

   public static final RegularImmutableList EMPTY;
   /**
    * May be longer than length; get and copyIntoArray read only the first length slots.
    */
   public final transient Object[] elements;
   public final transient int length;


   static {
      RegularImmutableList emptyList = new RegularImmutableList(0, new Object[0]);
      EMPTY = emptyList;
   }

   public RegularImmutableList(int length, Object[] elements) {
      this.elements = elements;
      this.length = length;
   }

   @Override
   public final int copyIntoArray(Object[] target) {
      Object[] source = this.elements;
      int count = this.length;
      System.arraycopy(source, 0, target, 0, count);
      return count;
   }

   @Override
   public final int endOffset() {
      return this.length;
   }

   @Override
   public final Object get(int index) {
      // Bounds are checked against length, not the array size, and getClass() throws
      // NullPointerException for an empty slot.
      Preconditions.checkElementIndex(index, this.length);
      Object element = this.elements[index];
      // Fails on a missing element.
      element.getClass();
      return element;
   }

   @Override
   public final Object[] internalArray() {
      return this.elements;
   }

   @Override
   public final int startOffset() {
      return 0;
   }

   @Override
   public final int size() {
      return this.length;
   }
}
