/*
 * Forwards to MessageBuilder.compute, moving the text argument from first place to last.
 */
package co.belrabex.hyperkyc;

import co.belrabex.hvqrmodule.objects.MessageBuilder;

public final class QrValueHelper {
   public static int compute(String text, int first, int second) {
      return MessageBuilder.compute(first, second, text);
   }
}
