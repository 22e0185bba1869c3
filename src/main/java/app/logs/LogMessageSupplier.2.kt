package app.logs

import results.ResultHolder

/**
 * Supplies the log message for the payload builder's remote log conversion.
 */
class LogMessageSupplier(
    val logger: ResultHolder, val mode: Int
) : (() -> Any) {

    override fun invoke(): Any {
        // Both branches return the same text, so mode does not change the result.
        return when (mode) {
            0 -> "Core__PayloadBuilder remoteLogToJson() : "
            else -> "Core__PayloadBuilder remoteLogToJson() : "
        }
    }
}
