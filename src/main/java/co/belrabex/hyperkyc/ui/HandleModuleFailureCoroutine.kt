/*
 * Stores a suspend block; execute() runs it once per call.
 */
package co.belrabex.hyperkyc.ui

internal class HandleModuleFailureCoroutine(
    private val block: suspend () -> Unit
) {
    suspend fun execute() {
        block()
    }
}
