/*
 * Throwable that carries a string error code, a message and optional details.
 */
package app.channel

class CodedException(
    @JvmField val code: String,
    override val message: String?,
    @JvmField val details: String?,
) : Throwable()
