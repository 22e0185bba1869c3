/*
 * Value holder for a keyboard input type and an enabled flag, with equality, hashing and text form
 * all based on both fields.
 */
package co.belrabex.hyperkyc;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BlockEditTextConfig {
   public final int textInputKeyboard;
   public final boolean enable;

   public BlockEditTextConfig(int textInputKeyboard, boolean enable) {
      this.textInputKeyboard = textInputKeyboard;
      this.enable = enable;
   }

   @Override
   @NotNull
   public final String toString() {
      // Example: keyboard 2 and enabled gives "BlockEditTextConfig(textInputKeyboard=2,
      // enable=true)".
      return BlockFormatter.appendAndBuild(
         (new StringBuilder("BlockEditTextConfig(textInputKeyboard=")).append(this.textInputKeyboard).append(", enable="), this.enable, ')');
   }

   @Override
   public final int hashCode() {
      // The hash is 31 times the keyboard value plus 1 when enabled, so (2, true) gives 63 and (2,
      // false) gives 62; equal configs always hash alike.
      int hash = Integer.hashCode(this.textInputKeyboard) * 31;
      int enableHash = this.enable ? 1 : 0;
      return hash + enableHash;
   }

   @Override
   public final boolean equals(@Nullable Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof BlockEditTextConfig)) {
         return false;
      } else {
         BlockEditTextConfig config = (BlockEditTextConfig)other;
         // Compares the keyboard value first and checks the flag only when the keyboards match.
         return this.textInputKeyboard != config.textInputKeyboard ? false : this.enable == config.enable;
      }
   }
}
