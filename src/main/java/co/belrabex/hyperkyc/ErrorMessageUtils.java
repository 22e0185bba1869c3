/*
 * Appends a throwable's message to the given builder and returns the full text; a null message
 * appends the literal text "null".
 */
package co.belrabex.hyperkyc;

public final class ErrorMessageUtils {
    public static String buildMessage(
            Throwable $this$buildMessage,
            StringBuilder builder
    ) {
        return builder.append($this$buildMessage.getMessage()).toString();
    }
}
