package co.belrabex.hyperkyc;

import A1.A_2;

public final class BlockFormatter {
   /**
    * Passes builder, value and suffix through unchanged; the string comes from A_2.r.
    */
   public static String appendAndBuild(StringBuilder builder, boolean value, char suffix) {
      return A_2.r(builder, value, suffix);
   }
}
