package co.belrabex.hyperkyc;

public final class BlockFormatter {
   /**
    * Appends value and suffix to builder and returns the whole text.
    */
   public static String appendAndBuild(StringBuilder builder, boolean value, char suffix) {
      return builder.append(value).append(suffix).toString();
   }
}
