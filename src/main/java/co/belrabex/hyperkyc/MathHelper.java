/*
 * Passes three ints unchanged to q1.b_2.a and returns whatever it gives back.
 */
package co.belrabex.hyperkyc;

public final class MathHelper {
   public static int compute(int first, int second, int third) {
      return q1.b_2.a(first, second, third);
   }
}
