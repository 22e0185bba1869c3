/*
 * Provides a shared exception callback that does nothing, exposed to Java as a static field.
 */
package co.belrabex.hyperkyc

class IgnoreExceptionHandler : Function1<Exception, Unit> {
    override fun invoke(exception: Exception) {
        // The exception is deliberately ignored.
    }

    companion object {
        @JvmField
        val instance = IgnoreExceptionHandler()
    }
}
