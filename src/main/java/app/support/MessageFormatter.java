/*
 * Formatting runs in two phases: lenientFormat first turns every argument into a string through
 * lenientToString, which logs a warning and substitutes a marker when conversion throws, then
 * fills the template in one StringBuilder pass.
 */
package app.support;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Replaces each "%s" in a template with the next argument, tolerating arguments whose toString() throws. */
public abstract class MessageFormatter {

  public static String lenientFormat(
      String template, Object... args) {
    // Arguments are converted in place in the args array, so a caller passing an explicit array
    // sees its elements replaced by strings.
    for (int i = 0; i < args.length; i++) {
      args[i] = lenientToString(args[i]);
    }

    // Capacity guesses 16 characters per argument on top of the template; it only sizes the buffer
    // and does not limit output.
    StringBuilder builder = new StringBuilder(template.length() + (16 * args.length));
    int templateStart = 0;
    int i = 0;
    // Fills placeholders left to right until either arguments or "%s" occurrences run out; for
    // example ("x=%s y=%s", 1) gives "x=1 y=%s", leaving the unused placeholder as literal text.
    while (i < args.length) {
      int placeholderStart = template.indexOf("%s", templateStart);
      if (placeholderStart == -1) {
        break;
      }
      builder.append(template, templateStart, placeholderStart);
      builder.append(args[i++]);
      templateStart = placeholderStart + 2;
    }
    builder.append(template, templateStart, template.length());

    // if we run out of placeholders, append the extra args in square braces
    if (i < args.length) {
      builder.append(" [");
      builder.append(args[i++]);
      while (i < args.length) {
        builder.append(", ");
        builder.append(args[i++]);
      }
      builder.append(']');
    }

    return builder.toString();
  }

  private static String lenientToString(Object o) {
    try {
      // String.valueOf turns null into "null", so only a throwing toString() reaches the catch.
      return String.valueOf(o);
    } catch (Exception e) {
      // Default toString() behavior - see Object.toString()
      String objectToString =
          o.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(o));
      Logger.getLogger("com.google.common.base.Strings").logp(
              Level.WARNING, "com.google.common.base.Strings", "lenientToString",
              "Exception during lenientFormat for " + objectToString, e);
      // The marker looks like "<java.lang.Object@1b6d3586 threw java.lang.IllegalStateException>"
      // and is used in place of the argument.
      return "<" + objectToString + " threw " + e.getClass().getName() + ">";
    }
  }
}
